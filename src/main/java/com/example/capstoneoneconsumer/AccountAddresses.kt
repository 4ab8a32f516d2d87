/*
 * Shows the server's addresses page inside a WebView while keeping the user's intent extras. Those
 * extras are needed because leaving this screen rebuilds Account from them. Back presses first
 * walk back through the WebView's page history. Only when no history remains does Back return to
 * Account.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class AccountAddresses : AppCompatActivity() {

    private val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reuses the activity_account_lists layout, which must contain a WebView with id webView
        // for the lookups here and in onBackPressed.
        setContentView(R.layout.activity_account_lists)

        getUserInfo()
        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(getString(R.string.base_url) + "mobile/addresses")
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
    }

    /**
     * Stores the seven extras only so that backActivity can hand them back. An absent extra
     * becomes the string "null".
     */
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
     * Account builds its whole screen from these extras, so all seven must be forwarded. Finishing
     * keeps this screen off the back stack.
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

    /**
     * Back first steps through pages opened inside the WebView, and returns to Account only from
     * the first page.
     */
    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webView)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            backActivity()
        }
    }

}
