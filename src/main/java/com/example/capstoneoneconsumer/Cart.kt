/*
 * Shows the cart web page in a WebView, with a bottom bar for moving to the other screens, and
 * sends users without a mobile number or address to Account. onCreate first copies the launching
 * Intent's user details into the user map, because checkAddress posts user["userID"] to the
 * address endpoint. That request runs on an IO coroutine and then returns to the main thread to
 * show a toast and switch screens. setActivity forwards the same details to whichever screen is
 * chosen and finishes this one.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Cart : AppCompatActivity() {
    /**
     * Filled from the Intent extras by getUserInfo. checkAddress later adds an address entry,
     * which setActivity does not forward.
     */
    val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)

        // GET USER INFO
        getUserInfo()

        // CHECK IF USER HAS A MOBILE AND ADDRESS
        checkAddress()

        // BOTTOM NAVIGATION BAR
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Cart is selected before the listener is attached, so this does not trigger a navigation.
        // Choosing the cart item later matches no branch in the when below and stays here.
        bottomNavigationView.selectedItemId = R.id.cart
        bottomNavigationView.setOnItemSelectedListener(object :
            NavigationBarView.OnItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.home -> setActivity("home")
                    R.id.notifications -> setActivity("notifications")
                    R.id.account -> setActivity("account")
                }
                // Returning true lets the bar show the tapped item as selected.
                return true
            }
        })

        // SET WEBVIEW
        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(getString(R.string.base_url) + "cart")
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
    }

    // CHECK IF USER HAS A MOBILE AND ADDRESS
    private fun checkAddress() {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(APIService::class.java)

        // The request body is a JSON object holding only the user ID, for example {"userID":"42"}.
        val json = JSONObject()
        json.put("userID", user["userID"])
        val jsonObjectString = json.toString()
        val requestBody = jsonObjectString
            .toRequestBody("application/json".toMediaTypeOrNull())

        // The network call runs on the IO dispatcher, and the result is handled on Main because
        // Toast and startActivity need the UI thread.
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.address(requestBody)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    var items = response.body()!!
                    // A null address from the server is stored as the text null, not as 0, so it
                    // does not match the "0" checks below.
                    user["address"] = items.address.toString()

                    // Example: mobile "" with address "0" shows the combined message, and mobile
                    // "555" with address "0" shows only the address message. In each of these
                    // cases the user is then sent to Account, while with both present the user
                    // stays on Cart.
                    if (user["mobile"] == "" || user["address"] == "0") {
                        if (user["mobile"] == "" && user["address"] == "0") {
                            Toast.makeText(
                                this@Cart,
                                "Please add a mobile number and an address.",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (user["mobile"] == "") {
                            Toast.makeText(
                                this@Cart,
                                "Please add a mobile number to your account.",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else if (user["address"] == "0") {
                            Toast.makeText(
                                this@Cart,
                                "Please add an address to your account.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        // Switch to the Account Activity
                        setActivity("account")
                    }


                } else {
                    // A non-success status is only logged with its code, and the user stays on
                    // Cart.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
            }
        }
    }


    // GET USER INFO
    private fun getUserInfo() {
        user["userID"] = intent.getStringExtra("userID").toString()
        user["firstName"] = intent.getStringExtra("firstName").toString()
        user["lastName"] = intent.getStringExtra("lastName").toString()
        user["mobile"] = intent.getStringExtra("mobile").toString()
        user["image"] = intent.getStringExtra("image").toString()
        user["email"] = intent.getStringExtra("email").toString()
        user["password"] = intent.getStringExtra("password").toString()
    }


    // SWITCH TO ANOTHER ACTIVITY
    internal fun setActivity(activity: String) {
        // Any name other than the four listed, including an empty one, falls through to Home.
        var switchActivityIntent : Intent

        if (activity == "home") {
            // Go to Home Activity
            switchActivityIntent = Intent(this, Home::class.java)
        } else if (activity == "notifications") {
            // Go to Notifications Activity
            switchActivityIntent = Intent(this, Notifications::class.java)
        } else if (activity == "cart") {
            // Go to Cart Activity
            switchActivityIntent = Intent(this, Cart::class.java)
        } else if (activity == "account") {
            // Go to Account Activity
            switchActivityIntent = Intent(this, Account::class.java)
        } else {
            // Go to Home Activity
            switchActivityIntent = Intent(this, Home::class.java)
        }

        // The seven user entries are copied so the next screen can rebuild its own user map, and a
        // missing map entry is put as a null extra.
        switchActivityIntent.putExtra("userID", user["userID"])
        switchActivityIntent.putExtra("firstName", user["firstName"])
        switchActivityIntent.putExtra("lastName", user["lastName"])
        switchActivityIntent.putExtra("mobile", user["mobile"])
        switchActivityIntent.putExtra("image", user["image"])
        switchActivityIntent.putExtra("email", user["email"])
        switchActivityIntent.putExtra("password", user["password"])
        startActivity(switchActivityIntent)

        // Finish the current activity
        finish()
    }


    override fun onBackPressed() {
        // Back first steps through pages visited inside the WebView, and leaves Cart only when
        // that history is empty.
        val webView = findViewById<WebView>(R.id.webView)

        // Check if the WebView can go back in history
        if (webView.canGoBack()) {
            webView.goBack() // Navigate back within the WebView
        } else {
            super.onBackPressed() // Call the default back button behavior if no more WebView history
        }
    }
}
