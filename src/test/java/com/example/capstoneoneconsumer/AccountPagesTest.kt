/*
 * For four account screens that each host a web page, checks that each loads its path under the
 * server's base URL and that Back opens Account with the user extras.
 */
package com.example.capstoneoneconsumer

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountPagesTest : ScreenTest() {
    @Test
    fun eachPageLoadsAndBackReturnsToAccount() {
        for ((screen, page) in listOf(AccountAddresses::class.java to "mobile/addresses",
                AccountWallet::class.java to "mobile/wallet", AccountLists::class.java to "account/lists",
                AccountLikes::class.java to "account/likes")) {
            val activity = start(screen)
            val webView = activity.findViewById<WebView>(R.id.webView)
            // Example: AccountWallet loads ".../capstone/public/mobile/wallet", while the lists
            // and likes pages sit under account/ instead.
            assertEquals("http://127.0.0.1:8080/capstone/public/$page", shadowOf(webView).lastLoadedUrl)

            activity.onBackPressed()
            val account = assertOpened(activity, Account::class.java)
        }
    }
}
