/*
 * Drives the three account settings forms. Each test fills the form's fields and clicks its button
 * against a canned reply. It then checks the toast, the JSON sent and the extras that Back carries
 * to Account. A success puts the new value into those extras. assertRefusals runs one form through
 * each failing reply in turn, each on a new screen.
 */
package com.example.capstoneoneconsumer

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Test

/** Changing the email, the mobile number and the password. */
class AccountSettingsTest : ScreenTest() {
    /**
     * Starts the screen signed in and types each text into its EditText by ID before the click, so
     * the request is sent with those values.
     */
    private fun <T : Activity> submit(screen: Class<T>, button: Int, vararg fields: Pair<Int, String>): T {
        val activity = start(screen)
        fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }
        activity.findViewById<Button>(button).performClick()
        return activity
    }

    /**
     * Returns the user-key extras of the intent Back opens. Passing extras = null skips the
     * default comparison, so callers can compare against a changed user.
     */
    private fun backToAccount(activity: Activity): Map<String, String?> {
        activity.findViewById<Button>(R.id.btnBackAccount).performClick()
        return extrasOf(assertOpened(activity, Account::class.java, extras = null))
    }

    /**
     * Each refusal the screen handles: the Error text in an "Alert" dialog, an empty Error as a toast, a 500, a reply
     * with no body, and a call made offline.
     */
    private fun <T : Activity> assertRefusals(path: String, toastText: String, submit: () -> T) {
        reply(path, """{"Status":"0","Error":"Not valid."}""")
        submit()
        await { dialog() != null }
        assertEquals("Alert", dialog()!!.title())
        assertEquals("Not valid.", dialog()!!.message())

        // An empty Error picks the toast with the form's own text instead of the dialog.
        reply(path, """{"Status":"0","Error":""}""")
        submit()
        await { toast() != null }
        assertEquals(toastText, toast())

        reply(path, "", 500)
        val activity = submit()
        // A 500 changes nothing: Back still carries the original seven extras.
        awaitHttpError(500)
        assertEquals(user, backToAccount(activity))

        reply(path, "", 204)
        submit()
        // A 204 has no body, and the app's RETROFIT_ERROR log is expected to name a
        // NullPointerException rather than a failed connection.
        awaitFailure("NullPointerException")

        // Shutting the server down has to come last, since no reply set afterwards could be
        // served.
        goOffline()
        val offline = submit()
        awaitFailure()
        assertEquals(user, backToAccount(offline))
    }

    @Test
    fun changeEmailCarriesTheNewEmailBackToAccount() {
        reply("mobile/email", """{"Status":"1","Error":""}""")
        val activity = submit(AccountEmail::class.java, R.id.btnChangeEmail, R.id.etEmailAddress to "ana.cruz@example.com")
        await { toast() != null }
        assertEquals("Email address changed successfully.", toast())
        assertEquals("""{"userID":"7","email":"ana.cruz@example.com"}""", sent("mobile/email").toString())
        assertEquals(user + ("email" to "ana.cruz@example.com"), backToAccount(activity))
    }

    @Test
    fun refusedEmailChanges() = assertRefusals("mobile/email", "Email address is already taken. Please try again.") {
        submit(AccountEmail::class.java, R.id.btnChangeEmail, R.id.etEmailAddress to "ben@example.com")
    }

    @Test
    fun changeMobileCarriesTheNewNumberBackToAccount() {
        reply("mobile/mobile", """{"Status":"1","Error":""}""")
        val activity = submit(AccountMobile::class.java, R.id.btnChangeMobile, R.id.etMobileNumber to "09181112222")
        await { toast() != null }
        assertEquals("Mobile number changed successfully.", toast())
        assertEquals("""{"userID":"7","mobile":"09181112222"}""", sent("mobile/mobile").toString())
        assertEquals(user + ("mobile" to "09181112222"), backToAccount(activity))
    }

    @Test
    fun refusedMobileChanges() = assertRefusals("mobile/mobile", "Mobile number is already taken. Please try again.") {
        submit(AccountMobile::class.java, R.id.btnChangeMobile, R.id.etMobileNumber to "0917")
    }

    @Test
    fun changePasswordCarriesTheNewPasswordBackToAccount() {
        reply("mobile/password", """{"Status":"1","Error":""}""")
        val activity = submit(AccountPassword::class.java, R.id.btnChangePassword,
            R.id.etCurrentPassword to "password123", R.id.etNewPassword to "newpassword1")
        await { toast() != null }
        assertEquals("Password changed successfully.", toast())
        // The current and the new password are both sent alongside the user ID.
        assertEquals("""{"userID":"7","currentPassword":"password123","password":"newpassword1"}""",
            sent("mobile/password").toString())
        // Success replaces the password extra with the new one.
        assertEquals(user + ("password" to "newpassword1"), backToAccount(activity))
    }

    @Test
    fun refusedPasswordChanges() = assertRefusals("mobile/password", "Current Password is invalid. Please try again.") {
        submit(AccountPassword::class.java, R.id.btnChangePassword,
            R.id.etCurrentPassword to "wrong", R.id.etNewPassword to "short")
    }
}
