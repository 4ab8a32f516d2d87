/*
 * Checks the order items screen. With a canned "mobile/items" reply, it waits for the list adapter
 * and for both product images. It then compares each row's five text columns, the heading and the
 * request body. It also checks that Back opens the order screen with the same order ID. A second
 * case shuts the server down first and expects the list to stay without an adapter.
 */
package com.example.capstoneoneconsumer

import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AccountOrderItemsTest : ScreenTest() {
    @Test
    fun listsTheItemsWithTheirImagesAndBackReturnsToTheOrder() {
        reply("mobile/items", """[
            {"Image":"rice.png","Title":"Jasmine Rice","Store":"Bayan Grocers","Price":"320.00","Quantity":"2","Amount":"640.00"},
            {"Image":"soap.png","Title":"Bath Soap","Store":"Clean Co","Price":"45.50","Quantity":"3","Amount":"136.50"}]""")
        val activity = start(AccountOrderItems::class.java, "orderID" to "1001")
        val list = activity.findViewById<ListView>(R.id.lvOrderItems)
        await { list.adapter != null }
        // awaitImage clears Picasso's cache entry for the file under uploads/ before row 0's
        // getView starts the load. That way the fetch reaches the server even if an earlier test
        // loaded the same image.
        awaitImage("products/rice.png") { list.row(0) }
        awaitImage("products/soap.png") { list.row(1) }

        val columns = intArrayOf(R.id.itemTitle, R.id.itemStore, R.id.itemPrice, R.id.itemQuantity, R.id.itemAmount)
        assertEquals("Order Items for Order ID: 1001", activity.text(R.id.tvOrderItems))
        // Worked example: Price "320.00" shows as "Price: ₱320.00", Quantity "2" as "Qty: 2", and
        // Amount "640.00" as a bare "₱640.00".
        assertEquals(listOf("Jasmine Rice", "Store: Bayan Grocers", "Price: ₱320.00", "Qty: 2", "₱640.00"), list.row(0, *columns))
        assertEquals(listOf("Bath Soap", "Store: Clean Co", "Price: ₱45.50", "Qty: 3", "₱136.50"), list.row(1, *columns))
        assertEquals("""{"orderID":"1001"}""", sent("mobile/items").toString())

        activity.onBackPressed()
        val order = assertOpened(activity, AccountOrder::class.java)
        assertEquals("1001", order.getStringExtra("orderID"))
    }

    @Test
    fun offlineLeavesTheListEmpty() {
        goOffline()
        val activity = start(AccountOrderItems::class.java, "orderID" to "1001")
        awaitFailure()
        assertNull(activity.findViewById<ListView>(R.id.lvOrderItems).adapter)
    }
}
