/*
 * Checks the orders list. Two orders from "mobile/orders" fill the rows with type, date, item
 * count and peso amount, and the request carries the user ID. Tapping a row opens that order's
 * screen with its ID. The shared helper covers the empty and failed replies.
 */
package com.example.capstoneoneconsumer

import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountOrdersTest : ScreenTest() {
    @Test
    fun listsTheOrdersAndATapOpensOne() {
        reply("mobile/orders", """[
            {"Order_ID":"1001","Type":"Delivery","Items":"5","Date":"2026-11-02","Amount":"776.50"},
            {"Order_ID":"1002","Type":"Pickup","Items":"1","Date":"2026-11-20","Amount":"150.00"}]""")
        val activity = start(AccountOrders::class.java)
        val list = activity.findViewById<ListView>(R.id.lvOrders)
        await { list.adapter != null }

        val columns = intArrayOf(R.id.orderType, R.id.orderDate, R.id.orderItems, R.id.orderAmount)
        assertEquals(2, list.adapter.count)
        assertEquals(listOf("Delivery", "2026-11-02", "Items: 5", "₱776.50"), list.row(0, *columns))
        assertEquals(listOf("Pickup", "2026-11-20", "Items: 1", "₱150.00"), list.row(1, *columns))
        assertEquals("""{"userID":"7"}""", sent("mobile/orders").toString())

        // Tapping position 1 must pass the second object's Order_ID, "1002", not the first one's.
        list.tap(1)
        val order = assertOpened(activity, AccountOrder::class.java)
        assertEquals("1002", order.getStringExtra("orderID"))
    }

    @Test
    fun noOrdersOrAFailedReplyAndBack() {
        val failed = assertEmptyAndFailedList(AccountOrders::class.java, "mobile/orders",
            R.id.lvOrders, R.id.tvOrders, "All clear. No orders found.", "Orders")

        // Back is tried on the screen whose reply was a 500; it still opens Account with the user
        // extras.
        failed.onBackPressed()
        assertOpened(failed, Account::class.java)
    }
}
