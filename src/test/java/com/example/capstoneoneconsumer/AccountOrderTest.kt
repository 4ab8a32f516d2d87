/*
 * Checks the single order screen against a canned "mobile/order" reply whose Type and Status each
 * test chooses. The first test covers the shown fields and the buttons that open tracking and
 * items, plus Back to the orders list. A table of type and status pairs then drives which progress
 * steps are coloured, hidden and labelled, and whether Track and Cancel show. The last tests cover
 * the cancel call's success dialog and refusal dialog, plus a 404 and an offline load. Every
 * screen starts with the signed-in user's extras plus an orderID.
 */
package com.example.capstoneoneconsumer

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AccountOrderTest : ScreenTest() {
    /**
     * Each step's text colour is compared against these: orange for steps reached, red for a
     * cancelled order.
     */
    private val orange = Color.parseColor("#ff8f00")
    private val red = Color.parseColor("#C62828")
    /**
     * The four progress steps in order, each a title view paired with its description view.
     */
    private val steps = listOf(R.id.tvStep1 to R.id.tvStep1Desc, R.id.tvStep2 to R.id.tvStep2Desc,
        R.id.tvStep3 to R.id.tvStep3Desc, R.id.tvStep4 to R.id.tvStep4Desc)

    /**
     * The reply is set before start so that the request the screen makes on creation finds it.
     * Text in tvOrderID marks the reply as shown.
     */
    private fun open(type: String, status: String): AccountOrder {
        reply("mobile/order", """{"Order_ID":"1001","Items":"5","Address":"12 Mabini St","Date":"2026-11-02",
            "Type":"$type","Courier":"LBC","Amount":"776.50","Payment_Method":"Cash on Delivery","Status":"$status",
            "Link":"https://track.example/1001","Error":""}""")
        val activity = start(AccountOrder::class.java, "orderID" to "1001")
        await { activity.text(R.id.tvOrderID).isNotEmpty() }
        return activity
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private fun AccountOrder.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsTheOrderAndOpensItsItemsTrackingAndOrders() {
        // Per the table, Delivery with status "1" shows Track, so btnTrack can be clicked here.
        val activity = open("Delivery", "1")
        assertEquals(listOf("Order ID: 1001", "Items: 5", "Address: 12 Mabini St", "Date: 2026-11-02", "Type: Delivery",
            "Courier: LBC", "₱776.50", "Payment: Cash on Delivery"),
            listOf(R.id.tvOrderID, R.id.tvItems, R.id.tvAddress, R.id.tvDate, R.id.tvType, R.id.tvCourier,
                R.id.tvAmount, R.id.tvPayment).map { activity.text(it) })
        assertEquals("""{"orderID":"1001"}""", sent("mobile/order").toString())

        activity.findViewById<Button>(R.id.btnTrack).performClick()
        val track = assertOpened(activity, AccountOrderTrack::class.java)
        // The tracking screen gets the reply's Link value and the order ID.
        assertEquals("https://track.example/1001", track.getStringExtra("link"))
        assertEquals("1001", track.getStringExtra("orderID"))

        activity.findViewById<Button>(R.id.btnViewItems).performClick()
        val items = assertOpened(activity, AccountOrderItems::class.java)
        assertEquals("1001", items.getStringExtra("orderID"))

        // With the default extras, assertOpened also checks that the user's seven extras are
        // passed on.
        activity.onBackPressed()
        assertOpened(activity, AccountOrders::class.java)
    }

    @Test
    fun progressStepsTrackAndCancelFollowTypeAndStatus() {
        // Each row gives the type, the status, how many of the four steps take the colour, that
        // colour, the second step's description, and whether Track and Cancel show. Example:
        // Delivery "2" colours steps 1 to 3 orange, leaves step 4 at the default colour, shows
        // Track and hides Cancel.
        val cases = listOf(
            Case("Delivery", "0", 1, orange, "Shipped", track = false, cancel = true),
            Case("Delivery", "1", 2, orange, "Shipped", track = true, cancel = true),
            Case("Delivery", "2", 3, orange, "Shipped", track = true, cancel = false),
            Case("Delivery", "3", 4, orange, "Shipped", track = false, cancel = false),
            Case("Delivery", "4", 2, red, "Cancelled", track = false, cancel = false),
            Case("Pickup", "0", 1, orange, "Shipped", track = false, cancel = true),
            Case("Pickup", "1", 2, orange, "Ready for Pickup", track = false, cancel = true),
            Case("Pickup", "3", 4, orange, "Shipped", track = false, cancel = false),
            Case("Pickup", "4", 2, red, "Cancelled", track = false, cancel = false))
        for ((type, status, coloured, colour, step2, track, cancel) in cases) {
            val activity = open(type, status)
            val case = "$type $status"
            steps.forEachIndexed { i, (step, desc) ->
                val expected = if (i < coloured) colour else activity.findViewById<TextView>(R.id.tvOrderID).currentTextColor
                assertEquals(case, expected, activity.findViewById<TextView>(step).currentTextColor)
                assertEquals(case, expected, activity.findViewById<TextView>(desc).currentTextColor)
                // For status "4" only the first two steps stay visible (i < 2); every other status
                // shows all four. Example: Pickup "4" hides steps 3 and 4 and colours steps 1 and
                // 2 red.
                assertEquals(case, status != "4" || i < 2, activity.visible(step) && activity.visible(desc))
            }
            // Only Pickup with status "1" reads "Ready for Pickup"; cancelled rows read
            // "Cancelled" and the rest read "Shipped".
            assertEquals(case, step2, activity.text(R.id.tvStep2Desc))
            assertEquals(case, track, activity.visible(R.id.btnTrack))
            assertEquals(case, cancel, activity.visible(R.id.btnCancel))
        }
    }

    @Test
    fun cancelShowsOrderCancelledAndCloseReturnsToOrders() {
        val activity = open("Delivery", "0")
        // The cancel reply can be set after the order has loaded, because mobile/cancel is only
        // called on the button click.
        reply("mobile/cancel", """{"Order_ID":"1001","Status":"1","Error":""}""")
        activity.findViewById<Button>(R.id.btnCancel).performClick()
        await { dialog() != null }

        assertEquals("Order Cancelled!", dialog()!!.title())
        assertEquals("Order ID 1001 is cancelled successfully.", dialog()!!.message())
        // The request pairs the user ID from the start extras with the order ID.
        assertEquals("""{"userID":"7","orderID":"1001"}""", sent("mobile/cancel").toString())
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's button finishes the screen, and the orders list then opens with the user
        // extras.
        await { activity.isFinishing }
        val orders = assertOpened(activity, AccountOrders::class.java)
    }

    @Test
    fun refusedCancelAndFailedReplies() {
        // Pickup "1" shows Cancel per the table, so the click reaches the server.
        val activity = open("Pickup", "1")
        reply("mobile/cancel", """{"Status":"0","Error":"Order ID 1001 can no longer be cancelled."}""")
        activity.findViewById<Button>(R.id.btnCancel).performClick()
        await { dialog() != null }
        assertEquals("Alert!", dialog()!!.title())
        assertEquals("Order ID 1001 can no longer be cancelled.", dialog()!!.message())
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Closing a refusal's dialog leaves the screen open.
        assertFalse(activity.isFinishing)

        // Only the "mobile/order" reply changes to 404; the refusal set for "mobile/cancel" stays.
        reply("mobile/order", "", 404)
        val failed = start(AccountOrder::class.java, "orderID" to "9")
        // On a reply that is not 2xx, the app logs the code under RETROFIT_ERROR and the order
        // fields stay empty.
        awaitHttpError(404)
        assertEquals("", failed.text(R.id.tvOrderID))

        // Once the server is shut down, both the cancel click and a new screen's load fail to
        // connect. awaitFailure clears the log after the first, so the second wait needs a fresh
        // failure.
        goOffline()
        activity.findViewById<Button>(R.id.btnCancel).performClick()
        awaitFailure()
        assertFalse(activity.isFinishing)
        val offline = start(AccountOrder::class.java, "orderID" to "1001")
        awaitFailure()
        assertEquals("", offline.text(R.id.tvOrderID))
    }
}

/** An order's type and status, the number of progress steps coloured and their colour, the second step's text, and
 * whether Track and Cancel show. */
private data class Case(val type: String, val status: String, val coloured: Int, val colour: Int, val step2: String,
                        val track: Boolean, val cancel: Boolean)
