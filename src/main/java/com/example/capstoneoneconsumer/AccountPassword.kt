/*
 * Lets a user change their account password on a server and carries their profile back to the
 * Account screen afterwards. The profile arrives as intent extras and is copied into the `user`
 * map before any request is made, because the request reads `userID` from that map. A button tap
 * builds a JSON body with the id, the current password and the new password, and posts it through
 * Retrofit on an IO coroutine. It then switches to the main thread to show a toast or a dialog.
 */
package com.example.capstoneoneconsumer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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

class AccountPassword : AppCompatActivity() {

    /**
     * Holds the seven profile fields, filled by getUserInfo; `password` is overwritten after a
     * successful change so backActivity forwards the new value.
     */
    private val user : MutableMap<String, String> = mutableMapOf()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_password)

        // Runs before the click listeners exist, so `userID` is already in the map when
        // changePassword reads it.
        getUserInfo()

        val etCurrentPassword : EditText = findViewById(R.id.etCurrentPassword)

        val etNewPassword : EditText = findViewById(R.id.etNewPassword)

        val btnBackAccount : Button = findViewById(R.id.btnBackAccount)
        btnBackAccount.setOnClickListener {
            backActivity()
        }

        val btnChangePassword : Button = findViewById(R.id.btnChangePassword)
        btnChangePassword.setOnClickListener {
            // Text is read at tap time, so the values sent are whatever is in the fields then;
            // empty fields are sent as empty strings.
            changePassword(etCurrentPassword.text.toString(), etNewPassword.text.toString())
        }
    }

    private fun changePassword(current : String, password : String) {
        // A new Retrofit client is built on every tap, using the base URL from the string
        // resource.
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(APIService::class.java)

        val jsonObject = JSONObject()
        jsonObject.put("userID", user["userID"])
        jsonObject.put("currentPassword", current)
        jsonObject.put("password", password)

        val jsonObjectString = jsonObject.toString()
        // Sends raw JSON such as {"userID":"7","currentPassword":"old","password":"new"} with
        // content type application/json.
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // The network call runs off the main thread; exceptions thrown inside go to the
        // logCallFailure handler.
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.password(requestBody)
            // Toasts and dialogs touch views, so result handling moves to the main thread.
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    // The !! asserts that a 2xx reply has a body; a null body throws here.
                    val items = response.body()!!

                    // Status is turned into text and compared with "1"; any other text falls
                    // through to the error branches.
                    if (items.status.toString() == "1") {
                        Toast.makeText(this@AccountPassword, "Password changed successfully.", Toast.LENGTH_SHORT).show()
                        user["password"] = password
                    }
                    else if (!items.error.isNullOrEmpty()) {
                        val builder = AlertDialog.Builder(this@AccountPassword)

                        builder.setTitle("Alert")

                        builder.setMessage(items.error)

                        builder.setIcon(R.drawable.ic_alert)

                        builder.setPositiveButton("Okay") { _, _ -> }

                        val alertDialog: AlertDialog = builder.create()

                        alertDialog.setCancelable(false)

                        alertDialog.show()
                    }
                    else {
                        // Reached when status is not "1" and the server gave no error text.
                        Toast.makeText(this@AccountPassword, "Current Password is invalid. Please try again.", Toast.LENGTH_SHORT).show()
                    }
                }
                else {
                    // A non-2xx reply only logs the HTTP code; the user sees no message.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
            }
        }
    }

    private fun getUserInfo() {
        // getStringExtra gives null for a missing extra, and toString() turns that into the text
        // "null".
        user["userID"] = intent.getStringExtra("userID").toString()
        user["firstName"] = intent.getStringExtra("firstName").toString()
        user["lastName"] = intent.getStringExtra("lastName").toString()
        user["mobile"] = intent.getStringExtra("mobile").toString()
        user["image"] = intent.getStringExtra("image").toString()
        user["email"] = intent.getStringExtra("email").toString()
        user["password"] = intent.getStringExtra("password").toString()
    }

    /**
     * Rebuilds the Account intent from the map and finishes this screen, so this screen is not
     * left behind it.
     */
    private fun backActivity() {
        val intent = Intent(this, Account::class.java)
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
