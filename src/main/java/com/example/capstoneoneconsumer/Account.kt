/*
 * Shows the signed-in user's name, email, mobile and photo, all taken from the launching intent's
 * extras, and routes to the other screens. onCreate first copies the seven extras into the user
 * map, then fills the views from it. Bottom-navigation taps and account-list taps both go through
 * setActivity. setActivity forwards the same seven extras to the next screen and finishes this
 * one. Logout loads the server's logout page in an off-screen WebView, then returns to
 * MainActivity.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.squareup.picasso.Picasso
import android.webkit.WebView

class Account : AppCompatActivity() {

    /**
     * Holds the seven user extras as strings, keyed by the same names used in the intents;
     * getUserInfo must fill it before anything reads it.
     */
    private val user = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        // Must run before the views are filled. A missing extra becomes the text "null", so with
        // no lastName extra the name shows as "Ann null".
        getUserInfo()
        val tvName = findViewById<TextView>(R.id.tvNameAccount)
        val tvEmail = findViewById<TextView>(R.id.tvEmailAccount)
        val tvMobile = findViewById<TextView>(R.id.tvMobileAccount)
        val name = user["firstName"] + " " + user["lastName"]

        tvName.text = name
        tvEmail.text = user["email"]
        tvMobile.text = user["mobile"]

        val btnLogout = findViewById<Button>(R.id.btnLogout)
        btnLogout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                Toast.makeText(this@Account, "Logged out successfully.", Toast.LENGTH_SHORT).show()

                // Load the logout page in an off-screen WebView to end the web session
                val webView = WebView(this@Account)
                webView.webViewClient = WebViewClient()
                webView.loadUrl(getString(R.string.base_url) + "logout")
                webView.settings.javaScriptEnabled = true
                webView.settings.setSupportZoom(true)

                // Finishing here keeps the Back button from returning to the account screen after
                // logout.
                val intent = Intent(this@Account, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Marks the account tab as selected before the listener is attached, so this assignment
        // does not trigger navigation.
        bottomNavigationView.selectedItemId = R.id.account
        bottomNavigationView.setOnItemSelectedListener(object : NavigationBarView.OnItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // The account item has no branch, so tapping it again does nothing, though the
                // listener still returns true to keep it highlighted.
                when (item.itemId) {
                    R.id.home -> setActivity("home")
                    R.id.cart -> setActivity("cart")
                    R.id.notifications -> setActivity("notifications")
                }
                return true
            }
        })

        val userImage = findViewById<ImageView>(R.id.userImage)
        // Builds the photo URL from the image extra; if that extra was missing, the URL ends in
        // "uploads/user/null". Picasso's centerCrop needs the resize call before it.
        Picasso.get().load(getString(R.string.base_url) + "uploads/user/" + user["image"].toString()).resize(256, 256).centerCrop().into(userImage)

        // The label order must match the position checks in the click handler below; reordering
        // one without the other sends taps to the wrong screen.
        val accountList: Array<String> = arrayOf("Change Email Address", "Change Mobile Number", "Change Password", "My Addresses", "My Wallet", "Transactions", "Orders", "Lists", "Likes")
        val lvAccount = findViewById<ListView>(R.id.lvAccount)
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, accountList)

        lvAccount.adapter = arrayAdapter
        lvAccount.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                parent.getItemAtPosition(position)
                Log.d("account", position.toString())
                // Positions are compared as text. For example, tapping "My Wallet" gives position
                // 4, so "4" maps to "wallet" and then to AccountWallet.
                if (position.toString() == "0") {
                    setActivity("email")
                } else if (position.toString() == "1") {
                    setActivity("mobile")
                } else if (position.toString() == "2") {
                    setActivity("password")
                } else if (position.toString() == "3") {
                    setActivity("addresses")
                } else if (position.toString() == "4") {
                    setActivity("wallet")
                } else if (position.toString() == "5") {
                    setActivity("transactions")
                } else if (position.toString() == "6") {
                    setActivity("orders")
                } else if (position.toString() == "7") {
                    setActivity("lists")
                } else if (position.toString() == "8") {
                    setActivity("likes")
                }
            }
        })
    }

    /**
     * Reads the seven extras the previous screen passed. An absent extra is stored as the string
     * "null", because toString on a null String? gives "null".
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
     * Maps a key to a target screen, and any unrecognised key falls back to Home. The current
     * activity finishes after starting the next one, so each screen replaces the last rather than
     * stacking.
     */
    private fun setActivity(activity: String) {
        val intent: Intent
        if (activity == "home") {
            intent = Intent(this, Home::class.java)
        } else if (activity == "notifications") {
            intent = Intent(this, Notifications::class.java)
        } else if (activity == "cart") {
            intent = Intent(this, Cart::class.java)
        } else if (activity == "email") {
            intent = Intent(this, AccountEmail::class.java)
        } else if (activity == "mobile") {
            intent = Intent(this, AccountMobile::class.java)
        } else if (activity == "password") {
            intent = Intent(this, AccountPassword::class.java)
        } else if (activity == "addresses") {
            intent = Intent(this, AccountAddresses::class.java)
        } else if (activity == "wallet") {
            intent = Intent(this, AccountWallet::class.java)
        } else if (activity == "transactions") {
            intent = Intent(this, AccountTransactions::class.java)
        } else if (activity == "orders") {
            intent = Intent(this, AccountOrders::class.java)
        } else if (activity == "lists") {
            intent = Intent(this, AccountLists::class.java)
        } else if (activity == "likes") {
            intent = Intent(this, AccountLikes::class.java)
        } else {
            intent = Intent(this, Home::class.java)
        }

        // These are the same seven keys getUserInfo reads, which is what lets the next screen
        // rebuild the user in the same way.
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
