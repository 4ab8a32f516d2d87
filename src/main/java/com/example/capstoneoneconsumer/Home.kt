/*
 * Reads the signed-in user's details from the launching intent, then loads the server's "home"
 * page in a WebView by POSTing the email and password as form data. getUserInfo must run first,
 * because the POST body is built from the map it fills. Tapping account, notifications or cart
 * starts that screen with the same seven extras and closes this one. The back key steps back
 * through WebView history before it leaves the screen.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.URLEncoder

class Home : AppCompatActivity() {

    private val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        getUserInfo()

        // SET BUTTONS AND DEFAULTS
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView.selectedItemId = R.id.home

        // PERFORM ITEM SELECTED LISTENER
        bottomNavigationView.setOnItemSelectedListener { item ->
            when(item.itemId) {
                R.id.account -> setActivity("account")
                R.id.notifications -> setActivity("notifications")
                R.id.cart -> setActivity("cart")
            }
            // Returning true lets the tapped item show as selected; the home item matches no
            // branch, so tapping it does nothing.
            true
        }

        // SET URL ON A WEBVIEW
        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        val api = getString(R.string.base_url) + "home"
        // URLEncoder.encode makes the values safe for a form body, e.g. "a b@c" becomes "a+b%40c".
        val postData = "email=" + URLEncoder.encode(user["email"], "UTF-8") + "&password=" + URLEncoder.encode(user["password"], "UTF-8")
        webView.postUrl(api, postData.toByteArray())
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
    }

    // RETRIEVE USER INFORMATION THAT GOT PASSED ON DIFFERENT ACTIVITIES
    private fun getUserInfo() {
        // getStringExtra gives null for a missing extra, and toString turns that into the text
        // "null", so every key ends up holding a non-null string.
        user["userID"] = intent.getStringExtra("userID").toString()
        user["firstName"] = intent.getStringExtra("firstName").toString()
        user["lastName"] = intent.getStringExtra("lastName").toString()
        user["mobile"] = intent.getStringExtra("mobile").toString()
        user["image"] = intent.getStringExtra("image").toString()
        user["email"] = intent.getStringExtra("email").toString()
        user["password"] = intent.getStringExtra("password").toString()
    }

    // FUNCTION THAT PASSES USER INFORMATION TO DIFFERENT ACTIVITIES
    private fun setActivity(activity: String) {
        // Any other name, "home" included, opens a fresh Home; the extras below copy the map so
        // the next screen's own lookup gets the same values.
        var intent = when(activity) {
            "account" -> Intent(this, Account::class.java)
            "notifications" -> Intent(this, Notifications::class.java)
            "cart" -> Intent(this, Cart::class.java)
            "home" -> Intent(this, Home::class.java)
            else -> Intent(this, Home::class.java)
        }

        // SEND ALL VARIABLES TO SPECIFIC ACTIVITY
        intent.putExtra("userID", user["userID"])
        intent.putExtra("firstName", user["firstName"])
        intent.putExtra("lastName", user["lastName"])
        intent.putExtra("mobile", user["mobile"])
        intent.putExtra("image", user["image"])
        intent.putExtra("email", user["email"])
        intent.putExtra("password", user["password"])

        startActivity(intent)
        // Closing this screen keeps the tabs from stacking Home instances on the back stack.
        finish()
    }

    // OVERRIDE BACK BUTTON INSTRUCTIONS
    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webView)

        // This is true once the user has followed a link inside the WebView, so back returns to
        // the previous page first.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
