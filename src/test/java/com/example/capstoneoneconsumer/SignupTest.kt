/*
 * Tests the sign-up screen, always started signed out. Each test fills and submits the form
 * through its views, then checks three things: which screen opens, which toast or dialog appears,
 * and the JSON sent on the mobile/signup call. The tests set the reply for that call before the
 * form is submitted.
 */
package com.example.capstoneoneconsumer

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SignupTest : ScreenTest() {
    /**
     * Only the email varies between calls. The names and the password are fixed, and the click
     * happens at once, so any reply must already be set before calling this.
     */
    private fun signUp(email: String): Signup {
        val activity = start(Signup::class.java, signedIn = false)
        activity.findViewById<EditText>(R.id.etFirstName).setText("Carla")
        activity.findViewById<EditText>(R.id.etLastName).setText("Diaz")
        activity.findViewById<EditText>(R.id.etEmailCreate).setText(email)
        activity.findViewById<EditText>(R.id.etPasswordCreate).setText("longpassword")
        activity.findViewById<Button>(R.id.btnCreate).performClick()
        return activity
    }

    @Test
    fun signUpOpensHomeWithTheNewUser() {
        reply("mobile/signup", """{"Status":"1","User_ID":"8","First_Name":"Carla","Last_Name":"Diaz",
            "Mobile":"","Image":"default.png","Email":"carla@example.com","Error":""}""")
        val activity = signUp("carla@example.com")
        // Waits for the screen to finish before checking what it opened.
        await { activity.isFinishing }

        // "password" is expected to be "longpassword" from the form field, because the reply
        // carries no password.
        assertOpened(activity, Home::class.java, mapOf("userID" to "8", "firstName" to "Carla", "lastName" to "Diaz",
            "mobile" to "", "image" to "default.png", "email" to "carla@example.com", "password" to "longpassword"))
        assertEquals("Account created successfully. Welcome, Carla Diaz.", toast())
        // The comparison is on the whole string, so the key order firstName, lastName, email,
        // password must match exactly.
        assertEquals("""{"firstName":"Carla","lastName":"Diaz","email":"carla@example.com","password":"longpassword"}""",
            sent("mobile/signup").toString())
    }

    @Test
    fun refusedSignUpsStayOnTheForm() {
        reply("mobile/signup", """{"Status":"0","Error":"Please enter a valid email address."}""")
        val invalid = signUp("carla")
        await { dialog() != null }
        assertEquals("Invalid Inputs", dialog()!!.title())
        assertEquals("Please enter a valid email address.", dialog()!!.message())
        assertNull(started(invalid))

        // Status "0" with an empty Error must give the "already taken" toast, not the "Invalid
        // Inputs" dialog that a non-empty Error gives.
        reply("mobile/signup", """{"Status":"0","Error":""}""")
        val taken = signUp("ana@example.com")
        await { toast() != null }
        assertEquals("Email address is already taken. Please try again.", toast())
        assertNull(started(taken))

        // The third refusal is a failed call rather than a reply, and it must also leave the form
        // open.
        goOffline()
        val offline = signUp("carla@example.com")
        awaitFailure()
        assertNull(started(offline))
    }

    @Test
    fun backReturnsToLogin() {
        val activity = start(Signup::class.java, signedIn = false)
        activity.findViewById<Button>(R.id.btnBackCreate).performClick()
        assertOpened(activity, MainActivity::class.java, extras = null)
    }
}
