/*
 * Shows a single notification in full. It first copies the user's details from the launching
 * intent into `user`, then posts the notification ID as a JSON body to the `notification` endpoint
 * on the IO dispatcher. On the main thread it writes the returned title, date and description into
 * three text views. The Back button reopens the notification list through `setActivity`, which
 * passes the same user extras along. It also finishes this screen.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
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

class NotificationRead : AppCompatActivity() {
    /**
     * Filled once by getUserInfo in onCreate and only read afterwards; setActivity forwards each
     * entry unchanged so the next screen can rebuild the same map from its intent.
     */
    private val user: MutableMap<String, String> = mutableMapOf()

    private val notifications: ArrayList<String> = arrayListOf()
    private val titles: ArrayList<String> = arrayListOf()
    private val descriptions: ArrayList<String> = arrayListOf()
    private val dates: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        // Must run before the click listener is set so the map is already filled when setActivity
        // reads it.
        getUserInfo()

        val btnBackNotification = findViewById<Button>(R.id.btnBackNotification)
        btnBackNotification.setOnClickListener {
            setActivity("notifications")
        }

        // A missing extra comes back as null, and toString turns it into the text "null", which is
        // then sent as the ID.
        getNotification(intent.getStringExtra("notificationID").toString())

    }

    /**
     * A new Retrofit client for the base_url string resource is built on each call; since the
     * request runs in a launched coroutine, the returned true only means the call was started, not
     * that it succeeded.
     */
    private fun getNotification(notificationID: String): Boolean {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(APIService::class.java)

        val jsonObject = JSONObject()
        jsonObject.put("notificationID", notificationID)
        val jsonObjectString = jsonObject.toString()
        // For an ID of "7" the body is {"notificationID":"7"}, sent as application/json.
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // Fetch on the IO dispatcher, then update the views on the main thread
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.notification(requestBody)

            // The response arrives on an IO thread, but views may only be touched on the main
            // thread, hence the switch.
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val items = response.body()!!

                    var tvTitleNotif = findViewById<TextView>(R.id.tvTitleNotif)
                    var tvDateNotif = findViewById<TextView>(R.id.tvDateNotif)
                    var tvDescNotif = findViewById<TextView>(R.id.tvDescNotif)

                    tvTitleNotif.text = items.title.toString()
                    tvDateNotif.text = items.date.toString()
                    tvDescNotif.text = items.description.toString()

                } else {
                    // On a non-2xx status only the code is logged, and the text views keep
                    // whatever the layout gave them.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
            }
        }

        return true
    }

    /**
     * Any absent extra is stored as the string "null", not as a Kotlin null.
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
     * Unknown names fall back to Home; finish afterwards removes this screen, so returning to it
     * requires a new launch.
     */
    private fun setActivity(activity: String) {
        val intent = when (activity) {
            "home" -> Intent(this, Home::class.java)
            "notifications" -> Intent(this, Notifications::class.java)
            "cart" -> Intent(this, Cart::class.java)
            "account" -> Intent(this, Account::class.java)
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
        finish()
    }

}
