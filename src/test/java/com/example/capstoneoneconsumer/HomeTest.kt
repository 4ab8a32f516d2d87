/*
 * Checks the home screen's bottom navigation and its Back key, which steps back through the web
 * view's history before closing the screen.
 */
package com.example.capstoneoneconsumer

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : ScreenTest() {
    @Test
    fun bottomNavigationOpensEachScreenWithTheUser() {
        assertBottomNavigation(Home::class.java, R.id.account to Account::class.java,
            R.id.notifications to Notifications::class.java, R.id.cart to Cart::class.java)
    }

    @Test
    fun backWalksThePageHistoryFirst() {
        val home = start(Home::class.java)
        val webView = shadowOf(home.findViewById<WebView>(R.id.webView))
        // With history present, Back calls goBack once and the screen stays; without history, it
        // finishes.
        webView.setCanGoBack(true)
        home.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(home.isFinishing)

        webView.setCanGoBack(false)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }
}
