/*
 * Checks the login screen, started without user extras. Status "1" opens Home with the user's
 * seven extras and a welcome toast naming the user. Status "0" gives a toast, or an "Alert!"
 * dialog when Error has text. A 500 and an offline call leave the form open with nothing started.
 * The two links open signup and forgot.
 */
package com.example.capstoneoneconsumer

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class MainActivityTest : ScreenTest() {
    private fun logIn(password: String): MainActivity {
        val activity = start(MainActivity::class.java, signedIn = false)
        // Email and password are typed before the click, which sends them as the request body.
        activity.findViewById<TextView>(R.id.etEmail).text = "ana@example.com"
        activity.findViewById<TextView>(R.id.etPassword).text = password
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun logInOpensHomeWithTheUser() {
        reply("mobile/login", """{"Status":"1","User_ID":"7","First_Name":"Ana","Last_Name":"Cruz",
            "Mobile":"09171234567","Image":"ana.png","Email":"ana@example.com","Error":""}""")
        val activity = logIn("password123")
        await { activity.isFinishing }

        // The reply has no password, yet the expected extras include "password123": the password
        // extra must be the one typed.
        val home = assertOpened(activity, Home::class.java)
        assertEquals("Logged in successful. Welcome, Ana Cruz.", toast())
        assertEquals("""{"email":"ana@example.com","password":"password123"}""", sent("mobile/login").toString())
    }

    @Test
    fun failedLogInsStayOnTheForm() {
        reply("mobile/login", """{"Status":"0","Error":""}""")
        val wrong = logIn("wrong")
        await { toast() != null }
        assertEquals("Invalid email address or password. Please try again.", toast())
        // Each failure gets its own screen; started is null when that screen opened nothing.
        assertNull(started(wrong))

        reply("mobile/login", """{"Status":"0","Error":"Please enter a valid email address."}""")
        val invalid = logIn("x")
        await { dialog() != null }
        assertEquals("Alert!", dialog()!!.title())
        assertEquals("Please enter a valid email address.", dialog()!!.message())

        reply("mobile/login", "", 500)
        val broken = logIn("password123")
        awaitHttpError(500)
        // A 500 is logged under RETROFIT_ERROR, and the form stays open.
        assertFalse(broken.isFinishing)
        assertNull(started(broken))

        goOffline()
        val offline = logIn("password123")
        awaitFailure()
        assertNull(started(offline))
    }

    @Test
    fun linksOpenSignupAndForgot() {
        val activity = start(MainActivity::class.java, signedIn = false)
        activity.findViewById<TextView>(R.id.tvCreate).performClick()
        assertOpened(activity, Signup::class.java, extras = null)
        activity.findViewById<TextView>(R.id.tvForgot).performClick()
        assertOpened(activity, Forgot::class.java, extras = null)
    }
}
