/*
 * Checks the account screen. It shows the signed-in user's name, email and mobile and fetches the
 * profile image. Its list has nine entries that open screens in a fixed order. Its bottom
 * navigation and log out button open the expected screens.
 */
package com.example.capstoneoneconsumer

import android.widget.Button
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountTest : ScreenTest() {
    @Test
    fun showsTheUserAndOpensEachAccountScreen() {
        val screens = listOf(AccountEmail::class.java, AccountMobile::class.java, AccountPassword::class.java,
            AccountAddresses::class.java, AccountWallet::class.java, AccountTransactions::class.java,
            AccountOrders::class.java, AccountLists::class.java, AccountLikes::class.java)
        // Each entry gets a new Account screen, so the started intent checked is the one from that
        // tap. List position i must open screens[i].
        for ((position, screen) in screens.withIndex()) {
            lateinit var account: Account
            // The image path user/ana.png comes from the user's "image" extra.
            awaitImage("user/ana.png") { account = start(Account::class.java) }
            assertEquals("Ana Cruz", account.text(R.id.tvNameAccount))
            assertEquals("ana@example.com", account.text(R.id.tvEmailAccount))
            assertEquals("09171234567", account.text(R.id.tvMobileAccount))

            val list = account.findViewById<ListView>(R.id.lvAccount)
            assertEquals(9, list.adapter.count)
            list.tap(position)
            assertOpened(account, screen)
        }
    }

    @Test
    fun bottomNavigationOpensHomeCartAndNotifications() {
        assertBottomNavigation(Account::class.java, R.id.home to Home::class.java,
            R.id.cart to Cart::class.java, R.id.notifications to Notifications::class.java)
    }

    @Test
    fun logOutReturnsToLogin() {
        val account = start(Account::class.java)
        account.findViewById<Button>(R.id.btnLogout).performClick()
        assertEquals("Logged out successfully.", toast())
        // Log out passes no user extras, so none are compared.
        assertOpened(account, MainActivity::class.java, extras = null)
        assertTrue(account.isFinishing)
    }
}
