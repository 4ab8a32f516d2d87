/*
 * Checks the cart screen. It loads the cart page and asks "mobile/address" for the user's address.
 * With a mobile number and an address it stays open with no toast, and offline it stays open too.
 * A missing mobile or address closes it with a toast and opens Account.
 */
package com.example.capstoneoneconsumer

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CartTest : ScreenTest() {
    @Test
    fun loadsTheCartForAUserWithMobileAndAddress() {
        reply("mobile/address", """{"Address":"12 Mabini St"}""")
        val cart = start(Cart::class.java)
        assertEquals("http://127.0.0.1:8080/capstone/public/cart",
            shadowOf(cart.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // A good reply changes nothing on screen. settle waits for the request plus half a second
        // so a late toast would still be seen.
        settle()
        assertEquals("""{"userID":"7"}""", sent("mobile/address").toString())
        assertNull(toast())
        assertFalse(cart.isFinishing)
    }

    @Test
    fun offlineKeepsTheCart() {
        goOffline()
        val cart = start(Cart::class.java)
        awaitFailure()
        assertFalse(cart.isFinishing)
    }

    @Test
    fun aUserWithoutMobileOrAddressIsSentToAccount() {
        // Each row gives the mobile extra, the Address in the reply, and the expected toast.
        // Example: an empty mobile with Address "0" gives the combined message.
        for ((mobile, address, text) in listOf(
                Triple("", "0", "Please add a mobile number and an address."),
                Triple("", "12 Mabini St", "Please add a mobile number to your account."),
                Triple("09171234567", "0", "Please add an address to your account."))) {
            reply("mobile/address", """{"Address":"$address"}""")
            // The "mobile" extra given here overrides the user's number in the start intent.
            val cart = start(Cart::class.java, "mobile" to mobile)
            await { cart.isFinishing }
            assertEquals(text, toast())
            // The Account intent is expected to carry the user with that overridden mobile.
            assertOpened(cart, Account::class.java, user + ("mobile" to mobile))
        }
    }

    @Test
    fun bottomNavigationOpensHomeNotificationsAndAccount() {
        reply("mobile/address", """{"Address":"12 Mabini St"}""")
        assertBottomNavigation(Cart::class.java, R.id.home to Home::class.java,
            R.id.notifications to Notifications::class.java, R.id.account to Account::class.java)
    }
}
