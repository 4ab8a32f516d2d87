package com.example.capstoneoneconsumer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress

/**
 * Starts a screen as the app does, with the signed-in user's seven extras, against a MockWebServer on the host and
 * port of the base_url setting, which answers each path with the reply set for it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    private val server = MockWebServer()
    private val replies = mutableMapOf<String, MockResponse>()
    val requests: MutableList<RecordedRequest> = java.util.Collections.synchronizedList(mutableListOf())
    private val crashes: MutableList<Throwable> = java.util.Collections.synchronizedList(mutableListOf())
    val user = mapOf("userID" to "7", "firstName" to "Ana", "lastName" to "Cruz", "mobile" to "09171234567",
        "image" to "ana.png", "email" to "ana@example.com", "password" to "password123")

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                return replies[request.path!!.removePrefix("/capstone/public/")] ?: MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 8080)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Thread.setDefaultUncaughtExceptionHandler { _, exception -> crashes.add(exception) }
    }

    @After
    fun stopServer() = server.shutdown()

    /** As when the device is offline: the server is gone, so each call fails to connect. */
    fun goOffline() = server.shutdown()

    fun reply(path: String, json: String, code: Int = 200) {
        replies[path] = MockResponse().setResponseCode(code).setBody(json)
    }

    fun <T : Activity> start(screen: Class<T>, vararg extras: Pair<String, String>, signedIn: Boolean = true): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        if (signedIn) user.forEach { (key, value) -> intent.putExtra(key, value) }
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Runs the main looper until the condition holds, as the replies arrive from the IO thread. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** For a reply the screen shows nothing for: runs the main looper a while after the request has come in. */
    fun settle() {
        await { requests.isNotEmpty() }
        val end = System.currentTimeMillis() + 500
        await { System.currentTimeMillis() > end }
    }

    /** Waits for the app's answer to a reply that is not 2xx: it logs the code. */
    fun awaitHttpError(code: Int) = await { ShadowLog.getLogsForTag("RETROFIT_ERROR").any { it.msg == "$code" } }

    /** Waits for the app's answer to a call that threw: it logs the exception, and the log is cleared for the next. */
    fun awaitFailure(exception: String = "ConnectException") {
        await { ShadowLog.getLogsForTag("RETROFIT_ERROR").any { exception in it.msg } }
        ShadowLog.reset()
    }

    /** Waits until the image under uploads/ is fetched; Picasso's singleton outlives a test, so its cache is cleared. */
    fun awaitImage(path: String, load: () -> Unit) {
        Picasso.get().invalidate("http://127.0.0.1:8080/capstone/public/uploads/$path")
        load()
        await { requests.any { it.path == "/capstone/public/uploads/$path" } }
    }

    /**
     * A list screen's two other outcomes: an empty list puts the "All clear" text in its heading; a reply that is not
     * 2xx leaves the list without rows and the heading at its title, and so does a call made offline. Returns the
     * screen with the failed reply.
     */
    fun <T : Activity> assertEmptyAndFailedList(screen: Class<T>, path: String, list: Int, heading: Int,
                                                allClear: String, title: String): T {
        reply(path, "[]")
        val empty = start(screen)
        await { empty.findViewById<ListView>(list).adapter != null }
        assertEquals(allClear, empty.text(heading))

        reply(path, "", 500)
        val failed = start(screen)
        awaitHttpError(500)
        assertNull(failed.findViewById<ListView>(list).adapter)
        assertEquals(title, failed.text(heading))

        goOffline()
        val offline = start(screen)
        awaitFailure()
        assertNull(offline.findViewById<ListView>(list).adapter)
        assertEquals(title, offline.text(heading))
        return failed
    }

    fun sent(path: String): JSONObject =
        JSONObject(requests.first { it.path == "/capstone/public/$path" }.body.readUtf8())

    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** Checks that the activity opened the screen, passing the user on (unless extras is null), and returns the intent. */
    fun assertOpened(activity: Activity, screen: Class<*>, extras: Map<String, String?>? = user): Intent {
        val next = started(activity)!!
        assertEquals(screen.name, next.component!!.className)
        extras?.let { assertEquals(it, extrasOf(next)) }
        return next
    }

    /** Selects each bottom navigation item on a new screen and checks the screen it opens with the user. */
    fun assertBottomNavigation(screen: Class<out Activity>, vararg targets: Pair<Int, Class<*>>) {
        for ((item, target) in targets) {
            val activity = start(screen)
            activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = item
            assertOpened(activity, target)
        }
    }

    fun extrasOf(intent: Intent) = user.keys.associateWith { intent.getStringExtra(it) }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): AlertDialog? = ShadowDialog.getLatestDialog() as AlertDialog?

    fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun ListView.row(position: Int, vararg ids: Int) =
        adapter.getView(position, null, this).let { row -> ids.map { row.findViewById<TextView>(it).text.toString() } }

    fun ListView.tap(position: Int) = performItemClick(adapter.getView(position, null, this), position, position.toLong())

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
