/*
 * Lists the signed-in user's notifications and opens one when tapped. onCreate copies the user
 * extras into `user`, then posts that userID to the `notifications` endpoint on the IO dispatcher.
 * On the main thread the result fills four parallel lists, which feed a `NotificationsAdapter`. A
 * row tap sends that row's ID to NotificationRead. The bottom bar leads to Account, Cart or Home.
 * Every move goes through `setActivity`, which forwards the user extras and finishes this
 * activity.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Notifications : AppCompatActivity() {
    private val user: MutableMap<String, String> = mutableMapOf()

    /**
     * These four lists are parallel: index i in each comes from the same response item, which lets
     * a tapped row position look up its ID here.
     */
    val notifications: ArrayList<String> = arrayListOf()
    val titles: ArrayList<String> = arrayListOf()
    val descriptions: ArrayList<String> = arrayListOf()
    val dates: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)

        getUserInfo()

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Set before the listener is registered, so marking the current tab does not trigger
        // navigation.
        bottomNavigationView.selectedItemId = R.id.notifications
        bottomNavigationView.setOnItemSelectedListener {
            // The notifications item has no branch, so tapping the current tab does nothing.
            when (it.itemId) {
                R.id.account -> setActivity("account")
                R.id.cart -> setActivity("cart")
                R.id.home -> setActivity("home")
            }

            // Returning true lets the bar show the tapped item as selected.
            true
        }

        // Runs after getUserInfo because the request body needs user["userID"].
        getNotifications()

    }

    private fun getNotifications() {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(APIService::class.java)

        val jsonObject = JSONObject()
        // A userID of "12" gives the body {"userID":"12"}.
        jsonObject.put("userID", user["userID"])
        val jsonObjectString = jsonObject.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // Fetch on the IO dispatcher, then fill the list on the main thread
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.notifications(requestBody)

            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val items = response.body()

                    if (items != null) {
                        // With zero items the message is shown, the loop below runs no times
                        // because 0..-1 is empty, and the adapter is still set with empty lists.
                        if (items.size == 0) {
                            val tvNotifications = findViewById<TextView>(R.id.tvNotifications)

                            tvNotifications.text = "All clear. No notifications found."
                        }

                        for (i in 0..items.size - 1) {
                            notifications.add(items[i].notificationID.toString())
                            titles.add(items[i].title.toString())
                            // Every description is cut to its first 30 characters and gets "..."
                            // appended. A 50-character text shows 30 characters plus "...", and a
                            // 10-character text shows all 10 plus "...".
                            descriptions.add(items[i].description.toString().take(30) + "...")
                            dates.add(items[i].date.toString())
                        }

                        // Rows are built from these lists in response order, so a row's position
                        // matches the same index in notifications.
                        val notificationsAdapter = NotificationsAdapter(
                            this@Notifications,
                            titles,
                            dates,
                            descriptions
                        )
                        val lvNotifications = findViewById<ListView>(R.id.lvNofitications)

                        lvNotifications.adapter = notificationsAdapter
                        lvNotifications.onItemClickListener =
                            AdapterView.OnItemClickListener { parent, view, position, id ->
                                parent.getItemAtPosition(position)

                                Log.d("NOTIFICATIONS", position.toString())

                                // position indexes notifications directly, e.g. the third row
                                // (position 2) opens the ID stored at notifications[2].
                                setActivity("notification", notifications[position])
                            }
                    }

                } else {
                    // On a non-2xx status only the code is logged; the list stays unset.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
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
     * notificationID is only read for the "notification" target; other targets ignore its empty
     * default.
     */
    fun setActivity(activity: String, notificationID: String = "") {
        val intent = when (activity) {
            "home" -> Intent(this, Home::class.java)
            "notifications" -> Intent(this, Notifications::class.java)
            "cart" -> Intent(this, Cart::class.java)
            "account" -> Intent(this, Account::class.java)
            "notification"->{
                // The notificationID extra is added here, and the user extras are added below, so
                // NotificationRead gets both.
                val notificationIntent =  Intent(this, NotificationRead::class.java)
                notificationIntent.putExtra("notificationID", notificationID)
                notificationIntent
            }
            else -> Intent(this, Home::class.java)
        }

        intent.putExtra("userID", user["userID"])
        intent.putExtra("firstName", user["firstName"])
        intent.putExtra("lastName", user["lastName"])
        intent.putExtra("mobile", user["mobile"])
        intent.putExtra("image", user["image"])
        intent.putExtra("email", user["email"])
        intent.putExtra("password", user["password"])

        startActivity(intent)
        // This screen is removed from the back stack, which is why NotificationRead's Back button
        // starts a fresh copy instead of returning.
        finish()
    }
}
