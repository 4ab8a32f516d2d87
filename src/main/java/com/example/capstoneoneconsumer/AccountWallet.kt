/*
 * Shows the wallet web page in a WebView and keeps the user's details from the launching Intent so
 * they can be handed back. onCreate reads the extras into the user map before it loads the page.
 * The back button sends the same values to Account and closes this screen instead of popping the
 * back stack.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

class AccountWallet : AppCompatActivity() {
    private val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_lists)

        // GET USER INFO
        getUserInfo()

        // SET WEBVIEW
        val webView = findViewById<WebView>(R.id.webView)
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(getString(R.string.base_url) + "mobile/wallet")
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
    }


    // GET USER INFO
    private fun getUserInfo() {
        // getStringExtra returns null for a missing key, and toString turns that into the text
        // null, so every one of these entries is always present.
        user["userID"] = intent.getStringExtra("userID").toString()
        user["firstName"] = intent.getStringExtra("firstName").toString()
        user["lastName"] = intent.getStringExtra("lastName").toString()
        user["mobile"] = intent.getStringExtra("mobile").toString()
        user["image"] = intent.getStringExtra("image").toString()
        user["email"] = intent.getStringExtra("email").toString()
        user["password"] = intent.getStringExtra("password").toString()
    }

    // GO BACK TO ACCOUNT
    private fun backActivity() {
        val switchActivityIntent = Intent(this, Account::class.java)
        switchActivityIntent.putExtra("userID", user["userID"])
        switchActivityIntent.putExtra("firstName", user["firstName"])
        switchActivityIntent.putExtra("lastName", user["lastName"])
        switchActivityIntent.putExtra("mobile", user["mobile"])
        switchActivityIntent.putExtra("image", user["image"])
        switchActivityIntent.putExtra("email", user["email"])
        switchActivityIntent.putExtra("password", user["password"])
        startActivity(switchActivityIntent)
        // Finishing here means Account replaces this screen rather than stacking on top of it.
        finish()
    }

    override fun onBackPressed() {
        backActivity()
    }
}
