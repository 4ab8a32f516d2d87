package com.example.capstoneoneconsumer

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

class Forgot : AppCompatActivity() {

    private val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot)

        // SET BUTTONS AND DEFAULTS
        val btnBackCreate = findViewById<Button>(R.id.btnBackCreate)
        val btnForgot = findViewById<Button>(R.id.btnForgot)
        val etEmailForgot = findViewById<EditText>(R.id.etEmailForgot)

        // INSTRUCTIONS FOR BACK BUTTON
        btnBackCreate.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

        // INSTRUCTIONS FOR RESET BUTTON
        btnForgot.setOnClickListener {
            val email = etEmailForgot.text.toString()
            sendForgot(email)
        }
    }

    // CHECK IF EMAIL TYPED EXISTS IN THE DATABASE
    private fun sendForgot(email: String) {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(APIService::class.java)

        // CHECKING EMAIL JSON OBJECT
        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        val jsonObjectString = jsonObject.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.forgot(requestBody)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val items = response.body()!!

                    // IF NO ERROR
                    if (items.status.toString() == "1") {
                        // SET MODAL MESSAGES AND BUTTONS
                        var builder = AlertDialog.Builder(this@Forgot)
                        builder.setTitle("Email Sent") // SET TITLE OF MODAL/POPUP
                        builder.setMessage("Password reset instructions have been sent to your email.") // SET MESSAGE TO DISPLAY
                        builder.setPositiveButton("Close"){dialog, which ->
                            // INSTRUCTIONS FOR BACK BUTTON
                            val intent = Intent(this@Forgot, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        val alertDialog = builder.create()
                        alertDialog.setCancelable(false) // CANNOT BE CANCELED BY DOING ANYTHING ELSE OTHER THEN BUTTONS
                        alertDialog.show()

                    // IF EMAIL HAS ERROR
                    } else if (!items.error.isNullOrEmpty()) {
                        // SET MODAL MESSAGES AND BUTTONS
                        var builder = AlertDialog.Builder(this@Forgot)
                        builder.setTitle("Invalid Inputs") // SET TITLE OF MODAL/POPUP
                        builder.setMessage(items.error) // SET MESSAGE TO DISPLAY
                        builder.setIcon(R.drawable.ic_alert) // SET ICON TO DISPLAY
                        builder.setPositiveButton("Close"){dialog, which ->

                        }
                        val alertDialog = builder.create()
                        alertDialog.setCancelable(false) // CANNOT BE CANCELED BY DOING ANYTHING ELSE OTHER THEN BUTTONS
                        alertDialog.show()

                    // IF EMAIL IS NOT AVAILABLE IN THE DATABASE
                    } else {
                        Toast.makeText(this@Forgot, "Email address not taken. Please try again.", Toast.LENGTH_SHORT).show()
                    }

                // REQUEST FAILED
                } else {
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
            }
        }
    }
}
