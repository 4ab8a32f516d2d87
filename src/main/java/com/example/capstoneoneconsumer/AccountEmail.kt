/*
 * Lets the user submit a new email address to the backend, then carries the user's profile back to
 * the Account screen. onCreate copies the profile from the launching intent into the user map,
 * then wires the back button to backActivity and the change button to changeEmail. changeEmail
 * sends userID and the typed address as JSON on an IO coroutine, then switches to the main thread
 * to show a toast or dialog. On success it updates the map's email, so backActivity forwards the
 * new address.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AccountEmail : AppCompatActivity() {
    /**
     * Profile fields keyed by the same extra names that are read from and written back to intents;
     * it is the only state that getUserInfo, changeEmail and backActivity share.
     */
    val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_email)

        // Fills the map before any listener is attached, so a click can never read an empty
        // userID.
        getUserInfo()

        var etEmailAddress: EditText = findViewById(R.id.etEmailAddress)
        var btnBackAccount: Button = findViewById(R.id.btnBackAccount)
        btnBackAccount.setOnClickListener {
            backActivity()
        }

        var btnChangeEmail: Button = findViewById(R.id.btnChangeEmail)
        btnChangeEmail.setOnClickListener {
            // The text is read when the button is pressed, so whatever is typed at that moment is
            // sent.
            changeEmail(etEmailAddress.text.toString())
        }
    }

    private fun changeEmail(email: String) {
        val retrofit = Retrofit
            .Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(APIService::class.java)

        val jsonObject = JSONObject()
        jsonObject.put("userID", user["userID"])
        jsonObject.put("email", email)
        val jsonObjectString = jsonObject.toString()
        val requestBody =
            jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // The request runs off the main thread, while Toast and dialog work must return to Main,
        // hence the withContext switch below.
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.email(requestBody)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val items = response.body()!!

                    // Status is compared through its text, so success needs a value that prints
                    // exactly as "1".
                    if (items.status.toString() == "1") {
                        Toast.makeText(this@AccountEmail, "Email address changed successfully.", Toast.LENGTH_SHORT).show()
                        // Without this update, backActivity would hand the old address back to
                        // Account.
                        user["email"] = email
                    }
                    else if (!items.error.isNullOrEmpty()) {
                        // Shows the server's error text in a dialog that only its Okay button can
                        // close, since it is made non-cancelable.
                        val builder = androidx.appcompat.app.AlertDialog.Builder(this@AccountEmail)
                        builder.setTitle("Alert")
                        builder.setMessage(items.error)
                        builder.setIcon(R.drawable.ic_alert)
                        builder.setPositiveButton("Okay") { dialog, which ->}
                        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()
                        alertDialog.setCancelable(false)
                        alertDialog.show()
                    }
                    else {
                        // Reached when status is not "1" and no error text came back.
                        Toast.makeText(this@AccountEmail, "Email address is already taken. Please try again.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Non-success HTTP responses are only logged by status code; the user sees
                    // nothing.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
            }
        }
    }

    private fun getUserInfo() {
        // getStringExtra gives null for a missing extra, and toString turns that into the text
        // "null", so every key is always set.
        user["userID"] = intent.getStringExtra("userID").toString()
        user["firstName"] = intent.getStringExtra("firstName").toString()
        user["lastName"] = intent.getStringExtra("lastName").toString()
        user["mobile"] = intent.getStringExtra("mobile").toString()
        user["image"] = intent.getStringExtra("image").toString()
        user["email"] = intent.getStringExtra("email").toString()
        user["password"] = intent.getStringExtra("password").toString()
    }

    private fun backActivity() {
        // Starts Account with all seven fields and finishes this screen, so going back does not
        // return here.
        var intent = Intent(this, Account::class.java)
        intent.putExtra("userID", user["userID"])
        intent.putExtra("firstName", user["firstName"])
        intent.putExtra("lastName", user["lastName"])
        intent.putExtra("mobile", user["mobile"])
        intent.putExtra("image", user["image"])
        intent.putExtra("email", user["email"])
        intent.putExtra("password", user["password"])
        startActivity(intent)
        finish()
    }
}
