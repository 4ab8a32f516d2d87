/*
 * Checks the transactions list. Two rows from "mobile/transactions" show description, date,
 * payment and peso amount, the request carries the user ID, and Back opens Account. The shared
 * helper then covers an empty list, a 500 and an offline call.
 */
package com.example.capstoneoneconsumer

import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountTransactionsTest : ScreenTest() {
    private val columns = intArrayOf(R.id.transactionDescription, R.id.transactionDate, R.id.transactionPayment,
        R.id.transactionAmount)

    @Test
    fun listsTheTransactionsAndBackReturnsToAccount() {
        reply("mobile/transactions", """[
            {"Transaction_ID":"501","Description":"Wallet top-up","Date":"2026-10-01","Payment":"GCash","Amount":"1000.00"},
            {"Transaction_ID":"502","Description":"Order 1003","Date":"2026-10-15","Payment":"Wallet","Amount":"320.00"}]""")
        val activity = start(AccountTransactions::class.java)
        val list = activity.findViewById<ListView>(R.id.lvTransactions)
        await { list.adapter != null }

        assertEquals(2, list.adapter.count)
        // Worked example: Amount "1000.00" shows as "₱1000.00". Transaction_ID is not among the
        // checked columns.
        assertEquals(listOf("Wallet top-up", "2026-10-01", "GCash", "₱1000.00"), list.row(0, *columns))
        assertEquals(listOf("Order 1003", "2026-10-15", "Wallet", "₱320.00"), list.row(1, *columns))
        assertEquals("""{"userID":"7"}""", sent("mobile/transactions").toString())

        activity.onBackPressed()
        val account = assertOpened(activity, Account::class.java)
    }

    @Test
    fun noTransactionsOrAFailedReply() {
        assertEmptyAndFailedList(AccountTransactions::class.java, "mobile/transactions",
            R.id.lvTransactions, R.id.tvTransactions, "All clear. No transactions found.", "Transactions")
    }
}
