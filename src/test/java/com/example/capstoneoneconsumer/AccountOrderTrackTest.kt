/*
 * Checks the tracking screen's web view. An http or https link from the "link" extra is loaded,
 * and Back opens the order with its ID. javascript: and file: links leave the view with no loaded
 * URL.
 */
package com.example.capstoneoneconsumer

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountOrderTrackTest : ScreenTest() {
    private fun track(link: String) = start(AccountOrderTrack::class.java, "orderID" to "1001", "link" to link)

    /**
     * Robolectric's shadow reports the last URL given to the WebView; null means nothing was
     * loaded.
     */
    private fun AccountOrderTrack.loaded() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl

    @Test
    fun loadsTheTrackingPageAndBackReturnsToTheOrder() {
        val activity = track("https://track.example/1001")
        assertEquals("https://track.example/1001", activity.loaded())

        activity.onBackPressed()
        val order = assertOpened(activity, AccountOrder::class.java)
        assertEquals("1001", order.getStringExtra("orderID"))
    }

    @Test
    fun onlyHttpLinksAreLoaded() {
        assertEquals("http://track.example/1001", track("http://track.example/1001").loaded())
        assertNull(track("javascript:alert(1)").loaded())
        assertNull(track("file:///data/data/secret").loaded())
    }
}
