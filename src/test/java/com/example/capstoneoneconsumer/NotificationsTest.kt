/*
 * Checks the notifications list and the single notification screen. Rows show title, date and a
 * shortened description, and a tap opens the read screen with that notification's ID. The read
 * screen shows the full text, and its Back button opens the list. The shared helper covers empty
 * and failed lists, and bottom navigation is checked with an empty reply.
 */
package com.example.capstoneoneconsumer

import android.widget.Button
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Test

class NotificationsTest : ScreenTest() {
    @Test
    fun listsTheNotificationsAndATapOpensOne() {
        reply("mobile/notifications", """[
            {"Notification_ID":"71","Title":"Order shipped","Date":"2026-11-03",
             "Description":"Your order 1001 has been handed to the courier."},
            {"Notification_ID":"72","Title":"Welcome","Date":"2026-09-30","Description":"Thanks for joining."}]""")
        val activity = start(Notifications::class.java)
        val list = activity.findViewById<ListView>(R.id.lvNofitications)
        await { list.adapter != null }

        val columns = intArrayOf(R.id.notificationTitle, R.id.notificationDate, R.id.notificationDescription)
        assertEquals(2, list.adapter.count)
        // Worked example: the description is cut to its first 30 characters, so "Your order 1001
        // has been hande" is exactly 30. "..." is added even to a shorter text, so "Thanks for
        // joining." becomes "Thanks for joining....".
        assertEquals(listOf("Order shipped", "2026-11-03", "Your order 1001 has been hande..."), list.row(0, *columns))
        assertEquals(listOf("Welcome", "2026-09-30", "Thanks for joining...."), list.row(1, *columns))
        assertEquals("""{"userID":"7"}""", sent("mobile/notifications").toString())

        list.tap(1)
        val read = assertOpened(activity, NotificationRead::class.java)
        // The tapped second row's Notification_ID, "72", is what the read screen receives.
        assertEquals("72", read.getStringExtra("notificationID"))
    }

    @Test
    fun noNotificationsOrAFailedReply() {
        assertEmptyAndFailedList(Notifications::class.java, "mobile/notifications",
            R.id.lvNofitications, R.id.tvNotifications, "All clear. No notifications found.", "Notifications")
    }

    @Test
    fun bottomNavigationOpensHomeCartAndAccount() {
        // A reply is set so the list request gets a 200 instead of the dispatcher's 404.
        reply("mobile/notifications", "[]")
        assertBottomNavigation(Notifications::class.java, R.id.home to Home::class.java,
            R.id.cart to Cart::class.java, R.id.account to Account::class.java)
    }

    @Test
    fun readANotificationAndGoBackToTheList() {
        reply("mobile/notification", """{"Notification_ID":"71","Title":"Order shipped","Date":"2026-11-03",
            "Description":"Your order 1001 has been handed to the courier."}""")
        val activity = start(NotificationRead::class.java, "notificationID" to "71")
        await { activity.text(R.id.tvTitleNotif).isNotEmpty() }

        assertEquals(listOf("Order shipped", "2026-11-03", "Your order 1001 has been handed to the courier."),
            listOf(R.id.tvTitleNotif, R.id.tvDateNotif, R.id.tvDescNotif).map { activity.text(it) })
        // The read screen sends only the notification ID.
        assertEquals("""{"notificationID":"71"}""", sent("mobile/notification").toString())

        activity.findViewById<Button>(R.id.btnBackNotification).performClick()
        // The list opens with the user extras passed on.
        val list = assertOpened(activity, Notifications::class.java)

        // Offline, a new read screen fails to connect and its title stays empty.
        goOffline()
        val offline = start(NotificationRead::class.java, "notificationID" to "72")
        awaitFailure()
        assertEquals("", offline.text(R.id.tvTitleNotif))
    }
}
