/*
 * Shows the backend's account lists page inside a WebView, holding the profile passed by the
 * launching intent so it can be returned to Account. onCreate stores the extras in the user map
 * and loads base_url plus "account/lists" with JavaScript and zoom turned on. Pressing back moves
 * through the page history first. Once that history is exhausted, backActivity starts Account with
 * the seven profile fields and finishes this screen.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class AccountLists : AppCompatActivity() {
    private val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_lists)

        getUserInfo()

        var webView: WebView = findViewById(R.id.webView)
        // Without this client, link taps could leave the app for an external browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(getString(R.string.base_url) + "account/lists")

        var webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
    }

    private fun getUserInfo() {
        // An absent extra is stored as the string "null".
        user["userID"] = intent.getStringExtra("userID").toString()
        user["firstName"] = intent.getStringExtra("firstName").toString()
        user["lastName"] = intent.getStringExtra("lastName").toString()
        user["mobile"] = intent.getStringExtra("mobile").toString()
        user["image"] = intent.getStringExtra("image").toString()
        user["email"] = intent.getStringExtra("email").toString()
        user["password"] = intent.getStringExtra("password").toString()
    }

    private fun backActivity() {
        // Called only by onBackPressed when the WebView cannot go back further.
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

    override fun onBackPressed() {
        // The WebView is found again since onCreate does not keep a field for it.
        var webView: WebView = findViewById(R.id.webView)

        if (webView.canGoBack())
            webView.goBack()
        else
            backActivity()
    }
}
