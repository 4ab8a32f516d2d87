/*
 * Logs a user in from this screen. The button sends the typed email and password as a JSON body
 * through APIService.login, and the two text links open Signup or Forgot and close this screen.
 * sendLogin builds a Retrofit client on each call, runs the request on the IO dispatcher and then
 * reads the reply on the main thread. A reply with status 1 fills the user map and opens Home with
 * those fields as extras; any other reply shows the server's error, a toast, or only a log line.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainActivity : AppCompatActivity() {
    /**
     * Holds the logged-in account's fields as text. It is written only inside sendLogin on the
     * main thread, and its status is set to 0 when the HTTP call fails.
     */
    val user: MutableMap<String, String> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val etEmail: TextView = findViewById(R.id.etEmail)
        val etPassword: TextView = findViewById(R.id.etPassword)
        val btnLogin: Button = findViewById(R.id.btnLogin)
        val tvCreate: TextView = findViewById(R.id.tvCreate)
        val tvForgot: TextView = findViewById(R.id.tvForgot)

        btnLogin.setOnClickListener {
            // Both fields are read when the button is clicked, so each press sends the current
            // text, even if a field is empty.
            val login = mutableMapOf(
                "email" to etEmail.text.toString(),
                "password" to etPassword.text.toString(),
            )

            sendLogin(login)
        }

        tvCreate.setOnClickListener {
            val intent = Intent(this, Signup::class.java)
            startActivity(intent)
            // finish closes this screen after starting the next one, so it is not left under it on
            // the back stack.
            finish()
        }

        tvForgot.setOnClickListener {
            val intent = Intent(this, Forgot::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Always returns true as soon as the request is launched; the login result arrives later on
     * the main thread, so this value does not report success.
     */
    private fun sendLogin(login: MutableMap<String, String>): Boolean {
        val retrofit: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
        val api: APIService = retrofit.build().create(APIService::class.java)

        val jsonObject = JSONObject()
        // The string template turns a missing map key into the text "null" instead of leaving the
        // field out.
        jsonObject.put("email", "${login["email"]}")
        jsonObject.put("password", "${login["password"]}")
        val jsonObjectString = jsonObject.toString()
        val requestBody: RequestBody =
            jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // Network call runs on IO; the result is handled on the main thread
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response: Response<LoginJSON> = api.login(requestBody)
            
            // Toasts, dialogs and startActivity must run on the main thread, so the reply is
            // handled after switching to it.
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val items: LoginJSON = response.body()!!

                    // status is compared as text, so a number 1 and the string "1" both match.
                    if ("${items.status}" == "1") {
                        user["status"] = "${items.status}"
                        user["userID"] = "${items.userID}"
                        user["firstName"] = "${items.firstName}"
                        user["lastName"] = "${items.lastName}"
                        user["mobile"] = "${items.mobile}"
                        user["image"] = "${items.image}"
                        user["email"] = "${items.email}"

                        Toast.makeText(
                            this@MainActivity,
                            "Logged in successful. Welcome, ${user["firstName"]} ${user["lastName"]}.",
                            Toast.LENGTH_SHORT
                        ).show()

                        val intent = Intent(this@MainActivity, Home::class.java)
                        intent.putExtra("userID", user["userID"])
                        intent.putExtra("firstName", user["firstName"])
                        intent.putExtra("lastName", user["lastName"])
                        intent.putExtra("mobile", user["mobile"])
                        intent.putExtra("image", user["image"])
                        intent.putExtra("email", user["email"])
                        // The password comes from the typed login map, not from the server reply.
                        intent.putExtra("password", login["password"])

                        startActivity(intent)
                        finish()
                    } else if (!items.error.isNullOrEmpty()) {
                        with(AlertDialog.Builder(this@MainActivity)) {
                            setTitle("Alert!")
                            setMessage(items.error)
                            setIcon(R.drawable.ic_alert)

                            setPositiveButton("Close") { _, _ -> }

                            setCancelable(false)
                            show()
                        }
                    } else {
                        Toast.makeText(
                            this@MainActivity,
                            "Invalid email address or password. Please try again.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // A non-2xx reply logs only its HTTP code, such as 401, and shows the user
                    // nothing.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                    user["status"] = "0"
                }
            }
        }

        return true
    }
}
