/*
 * Lets the user change their mobile number. The user's fields arrive as intent extras and are kept
 * in the user map. The number typed into the text field is posted as JSON to the server, and on
 * success the map is updated so that Back passes the new number on to Account. getUserInfo runs in
 * onCreate before the listeners are set, because both changeMobile and backActivity read the map.
 * The request runs on the IO dispatcher and its reply is handled on the main thread.
 */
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

class AccountMobile : AppCompatActivity() {
    /**
     * Holds the seven user fields by key. A missing extra is stored as the text "null", because
     * toString is called on a null String?.
     */
    val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_mobile)
        getUserInfo()

        val etMobileNumber = findViewById<EditText>(R.id.etMobileNumber)

        val btnBackAccount = findViewById<Button>(R.id.btnBackAccount)
        btnBackAccount.setOnClickListener{ backActivity() }

        val btnChangeMobile = findViewById<Button>(R.id.btnChangeMobile)
        // The field is read at click time, not at setup, so the number currently typed is the one
        // sent.
        btnChangeMobile.setOnClickListener { changeMobile(etMobileNumber.text.toString()) }
    }

    private fun changeMobile(mobile: String) {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(APIService::class.java)

        // The request body carries the stored userID and the new mobile number.
        val json = JSONObject()
        json.put("userID", user["userID"])
        json.put("mobile", mobile)

        val jsonString = json.toString()
        val requestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        // The network call is made off the main thread, and the work is switched back to Main
        // because Toasts and dialogs must be shown there.
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.mobile(requestBody)
            withContext(Dispatchers.Main) {
                if(response.isSuccessful) {
                    // Only a status whose text form is exactly "1" counts as success.
                    if(response.body()!!.status.toString() == "1") {
                        Toast.makeText(this@AccountMobile, "Mobile number changed successfully.", Toast.LENGTH_SHORT).show()
                        // Updating the map is what lets backActivity forward the new number
                        // instead of the one this screen was opened with.
                        user["mobile"] = mobile
                    }
                    else {
                        // A non-empty server error is shown in a non-cancelable dialog that is
                        // closed only with Okay. With no error text, the number is reported as
                        // already taken.
                        if(!response.body()!!.error.isNullOrEmpty()){
                            val builder = AlertDialog.Builder(this@AccountMobile)
                            builder.setTitle("Alert")
                            builder.setMessage(response.body()!!.error)
                            builder.setIcon(R.drawable.ic_alert)
                            builder.setPositiveButton("Okay") { _, _ ->
                            }
                            val alertDialog = builder.create()
                            alertDialog.setCancelable(false)
                            alertDialog.show()
                        }
                        else
                            Toast.makeText(this@AccountMobile, "Mobile number is already taken. Please try again.", Toast.LENGTH_SHORT).show()
                    }
                        
                }
                else
                    Log.e("RETROFIT_ERROR", response.code().toString())
            }
        }
    }

    private fun getUserInfo() {
        user["userID"] = intent.getStringExtra("userID").toString()
        user["firstName"] = intent.getStringExtra("firstName").toString()
        user["lastName"] = intent.getStringExtra("lastName").toString()
        user["mobile"] = intent.getStringExtra("mobile").toString()
        user["image"] = intent.getStringExtra("image").toString()
        user["email"] = intent.getStringExtra("email").toString()
        user["password"] = intent.getStringExtra("password").toString()
    }

    /**
     * Starts Account with the same seven extras, including any changed mobile, and finishes this
     * screen.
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
