/*
 * Shows an order's tracking page in an in-app WebView and keeps the signed-in user's details so
 * they can be passed on when leaving. onCreate reads the user extras, an orderID and a link from
 * the starting Intent. Pressing back goes through setActivity("order"), which opens AccountOrder
 * with the stored orderID and the user extras, then finishes this screen.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class AccountOrderTrack : AppCompatActivity() {
    /**
     * Holds the user extras copied by getUserInfo, under the same keys that setActivity uses when
     * forwarding them.
     */
    private val user: MutableMap<String, String> = mutableMapOf()
    private var orderID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_order_track)
        getUserInfo()

        // Calling toString() on a missing extra gives the text "null" rather than null, so orderID
        // is never null but may read "null".
        orderID = intent.getStringExtra("orderID").toString()

        val link = intent.getStringExtra("link").toString()

        val myWebView: WebView = findViewById(R.id.webView)
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        myWebView.webViewClient = WebViewClient()
        // Only http and https links are loaded. A link with any other scheme, or with none (such
        // as "null" from a missing extra), leaves the WebView empty.
        val scheme = Uri.parse(link).scheme?.lowercase()
        if (scheme == "http" || scheme == "https") {
            myWebView.loadUrl(link)
        }

        val webSettings: WebSettings = myWebView.settings
        webSettings.javaScriptEnabled = true
        myWebView.settings.setSupportZoom(true)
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

    private fun setActivity(activity: String) {
        // Maps a screen name to its activity, and an unknown name falls back to Home. Only the
        // "order" target also receives the orderID, so that screen can reopen the same order.
        val intent: Intent = if (activity == "home") {
            Intent(this, Home::class.java)
        } else if (activity == "notifications") {
            Intent(this, Notifications::class.java)
        } else if (activity == "cart") {
            Intent(this, Cart::class.java)
        } else if (activity == "account") {
            Intent(this, Account::class.java)
        } else if (activity == "order") {
            val intent: Intent = Intent(this, AccountOrder::class.java)
            intent.putExtra("orderID", orderID)
            intent
        } else {
            Intent(this, Home::class.java)
        }
        intent.putExtra("userID", user["userID"])
        intent.putExtra("firstName", user["firstName"])
        intent.putExtra("lastName", user["lastName"])
        intent.putExtra("mobile", user["mobile"])
        intent.putExtra("image", user["image"])
        intent.putExtra("email", user["email"])
        intent.putExtra("password", user["password"])
        startActivity(intent)
        // Finishing removes this screen from the back stack, so backing out of the next screen
        // does not return here.
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setActivity("order")
    }
}
