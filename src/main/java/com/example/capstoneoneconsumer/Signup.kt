/*
 * Signup screen that gathers four text fields, posts them as JSON through a Retrofit APIService,
 * and acts on the reply. The create button builds a fresh map and hands it to sendSignup. That
 * method launches the request on the IO dispatcher and switches to Main for the reply, since
 * toasts, dialogs and activity starts need the UI thread. On a status of "1" the returned profile
 * is copied into the user field and passed as Intent extras to Home; any other status shows an
 * error dialog or a toast. The back button returns to MainActivity.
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

class Signup : AppCompatActivity() {
    //region DECLARATIONS
    private val user = mutableMapOf<String, String>()
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        //region BUTTONS
        val btnBackCreate = findViewById<Button>(R.id.btnBackCreate)
        //endregion

        //region BUTTONS: EVENTS
        btnBackCreate.setOnClickListener {
            // finish() drops Signup from the back stack, so pressing back in MainActivity does not
            // reopen this form.
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        //endregion

        //region BUTTONS
        val btnCreate = findViewById<Button>(R.id.btnCreate)
        //endregion

        //region INPUTS
        val etFirstName = findViewById<EditText>(R.id.etFirstName)
        val etLastName = findViewById<EditText>(R.id.etLastName)
        val etEmailCreate = findViewById<EditText>(R.id.etEmailCreate)
        val etPasswordCreate = findViewById<EditText>(R.id.etPasswordCreate)
        //endregion

        //region BUTTONS: EVENTS
        btnCreate.setOnClickListener {
            // A new map on each click, so the text is read at tap time and nothing carries over
            // from an earlier attempt.
            val account = mutableMapOf<String, String>()

            account["firstName"] = etFirstName.text.toString()
            account["lastName"] = etLastName.text.toString()
            account["email"] = etEmailCreate.text.toString()
            account["password"] = etPasswordCreate.text.toString()

            // sendSignup returns as soon as the request is launched, so this handler never waits
            // for the server and its Boolean is not read.
            sendSignup(account)
        }
        //endregion
    }

    /**
     * A Retrofit client is built on each call from the base_url string resource. The request body
     * is built by hand below, so the Gson converter serves to turn the reply into an object.
     */
    private fun sendSignup(account: MutableMap<String, String>): Boolean {
        //region SPECIFICATIONS
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        //endregion

        //region RETROFIT API CONNECTION
        val service = retrofit.create(APIService::class.java)
        //endregion

        //region POST DATA: REQUEST BODY
        val jsonObject = JSONObject()

        // The click handler always sets all four keys, so each lookup finds the typed text, and an
        // empty field is sent as "".
        jsonObject.put("firstName", account["firstName"].toString())
        jsonObject.put("lastName", account["lastName"].toString())
        jsonObject.put("email", account["email"].toString())
        jsonObject.put("password", account["password"].toString())

        val jsonObjectString = jsonObject.toString()
        // For first name A and last name B the body holds "firstName":"A" and "lastName":"B"
        // alongside the email and password, and is sent with an application/json content type.
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())
        //endregion

        //region API IMPLEMENTATION
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            //region REQUEST
            val response = service.signup(requestBody)
            //endregion

            //region RESPONSE
            withContext(Dispatchers.Main) {
                // isSuccessful covers HTTP codes 200 to 299; any other code skips the body and
                // goes to the logging branch below.
                if (response.isSuccessful) {
                    //region RESPONSE: BODY
                    val items = response.body()!!
                    //endregion

                    //region LOGIN STATUS
                    //region SUCCESSFUL: OPEN HOME PAGE
                    if (items.status.toString() == "1") {
                        // toString turns a missing field into the text "null", so every map entry
                        // and extra is non-null. The status test above works the same way, so a
                        // null status fails the "1" check.
                        user["status"] = items.status.toString()
                        user["userID"] = items.userID.toString()
                        user["firstName"] = items.firstName.toString()
                        user["lastName"] = items.lastName.toString()
                        user["mobile"] = items.mobile.toString()
                        user["image"] = items.image.toString()
                        user["email"] = items.email.toString()

                        // With first name A and last name B the toast ends "Welcome, A B."
                        val strAccount = "${user["firstName"]} ${user["lastName"]}"

                        Toast.makeText(
                            this@Signup,
                            "Account created successfully. Welcome, $strAccount.",
                            Toast.LENGTH_SHORT).show()

                        val intent = Intent(this@Signup, Home::class.java)
                        intent.putExtra("userID", user["userID"])
                        intent.putExtra("firstName", user["firstName"])
                        intent.putExtra("lastName", user["lastName"])
                        intent.putExtra("mobile", user["mobile"])
                        intent.putExtra("image", user["image"])
                        intent.putExtra("email", user["email"])
                        // The password comes from the submitted map, not from the reply.
                        intent.putExtra("password", account["password"])
                        startActivity(intent)
                        // Finishing Signup means back from Home does not return to this form.
                        finish()
                    }
                    //endregion

                    //region UNSUCCESSFUL: VALIDATION ERROR
                    else {
                        // A non-empty error shows a dialog. An empty or missing one is read as a
                        // duplicate email.
                        if (!items.error.isNullOrEmpty()) {
                            //region DIALOGUE BOX
                            val builder = AlertDialog.Builder(this@Signup)
                            builder.setTitle("Invalid Inputs")
                            builder.setMessage(items.error)
                            builder.setIcon(R.drawable.ic_alert)
                            // The empty listener only lets the button close the dialog;
                            // setCancelable(false) below stops back presses and outside taps from
                            // dismissing it, so Okay is the only way out.
                            builder.setPositiveButton("Okay") { _, _ -> }
                            val alertDialog: AlertDialog = builder.create()
                            alertDialog.setCancelable(false)
                            alertDialog.show()
                            //endregion
                        }
                        //endregion

                        //region UNSUCCESSFUL: USER ALREADY EXISTS
                        else {
                            Toast.makeText(this@Signup,
                                "Email address is already taken. Please try again.",
                                Toast.LENGTH_SHORT).show()
                        }
                        //endregion
                    }
                    //endregion
                    //endregion
                }
                //endregion

                //region API ERROR HANDLING
                else {
                    // Only the HTTP code, such as 500, is logged, and the user sees no message in
                    // this case.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                    user["status"] = "0"
                }
                //endregion
            }
            //endregion
        }
        //endregion

        return true
    }
}
