/*
 * Checks the forgot password screen, started without user extras. A reply with Status "1" shows an
 * "Email Sent" dialog whose button opens login. Status "0" shows an "Invalid Inputs" dialog when
 * Error has text and a toast when it is empty. Offline, nothing opens, and Back opens login.
 */
package com.example.capstoneoneconsumer

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ForgotTest : ScreenTest() {
    private fun askReset(email: String): Forgot {
        val activity = start(Forgot::class.java, signedIn = false)
        activity.findViewById<EditText>(R.id.etEmailForgot).setText(email)
        activity.findViewById<Button>(R.id.btnForgot).performClick()
        return activity
    }

    @Test
    fun resetRequestShowsEmailSentAndCloseReturnsToLogin() {
        reply("mobile/forgot", """{"Status":"1","Error":""}""")
        val activity = askReset("ana@example.com")
        await { dialog() != null }

        assertEquals("Email Sent", dialog()!!.title())
        // Only the typed email is sent.
        assertEquals("""{"email":"ana@example.com"}""", sent("mobile/forgot").toString())
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { activity.isFinishing }
        assertOpened(activity, MainActivity::class.java, extras = null)
    }

    @Test
    fun refusedResetRequests() {
        reply("mobile/forgot", """{"Status":"0","Error":"Please enter a valid email address."}""")
        askReset("ana")
        await { dialog() != null }
        assertEquals("Invalid Inputs", dialog()!!.title())
        assertEquals("Please enter a valid email address.", dialog()!!.message())

        reply("mobile/forgot", """{"Status":"0","Error":""}""")
        val unknown = askReset("nobody@example.com")
        await { toast() != null }
        assertEquals("Email address not taken. Please try again.", toast())
        // started gives null when no screen was opened, so a refused reply leaves the user on the
        // form.
        assertNull(started(unknown))

        goOffline()
        val offline = askReset("ana@example.com")
        awaitFailure()
        assertNull(started(offline))
    }

    @Test
    fun backReturnsToLogin() {
        val activity = start(Forgot::class.java, signedIn = false)
        // btnBackCreate is this screen's back button; it opens login without extras.
        activity.findViewById<Button>(R.id.btnBackCreate).performClick()
        assertOpened(activity, MainActivity::class.java, extras = null)
    }
}
