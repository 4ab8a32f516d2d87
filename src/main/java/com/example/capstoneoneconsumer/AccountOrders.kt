/*
 * Lists the signed-in user's orders and opens one when it is tapped. onCreate copies the user
 * extras from the starting Intent. getOrders then posts the userID to the orders endpoint on a
 * background coroutine and fills a ListView on the main thread. Five parallel lists hold one entry
 * per returned order at the same index: four feed OrdersAdapter for display, and orders keeps the
 * IDs for the click handler. Tapping a row calls getOrder and back calls backActivity; both start
 * the next screen with the user extras and finish this one.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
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

class AccountOrders : AppCompatActivity() {
    private val user: MutableMap<String, String> = mutableMapOf()
    /**
     * orders, types, dates, orderItems and amounts are appended together, so index i in each
     * refers to the same order. A row position from the ListView can therefore index orders
     * directly.
     */
    val orders = ArrayList<String>()
    val types = ArrayList<String>()
    val dates = ArrayList<String>()
    val orderItems = ArrayList<String>()
    val amounts = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_orders)
        getUserInfo()
        getOrders()
    }

    /**
     * Builds a Retrofit client on the base_url string resource with Gson conversion and sends
     * {"userID": ...} as a JSON body. It returns true at once, whatever the network outcome,
     * because the call runs inside a launched coroutine.
     */
    private fun getOrders(): Boolean {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(APIService::class.java)
        val jsonObject = JSONObject()
        jsonObject.put("userID", user["userID"])
        val jsonObjectString = jsonObject.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())
        // The request runs on Dispatchers.IO, with logCallFailure passed to launch as a context
        // element. Views are touched only inside withContext(Dispatchers.Main).
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.orders(requestBody)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val items: List<OrdersJSON>? = response.body()
                    if (items != null) {
                        // An empty body shows the no-orders message. The loop then adds nothing,
                        // and the adapter is still set, with empty lists.
                        if (items.size == 0) {
                            val textView: TextView = findViewById(R.id.tvOrders)
                            textView.text = "All clear. No orders found."
                        }
                        // Values become display text here: an amount of 250 becomes "₱250", and a
                        // null orderItems becomes "Items: null".
                        for (i in 0 until items.size) {
                            orders.add(items[i].orderID.toString())
                            types.add(items[i].type.toString())
                            dates.add(items[i].date.toString())
                            orderItems.add("Items: " + items[i].orderItems)
                            amounts.add("₱" + items[i].amount)
                        }
                        val ordersAdapter = OrdersAdapter(this@AccountOrders, types, dates, orderItems, amounts)
                        val listView: ListView = findViewById(R.id.lvOrders)
                        listView.adapter = ordersAdapter
                        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                parent: AdapterView<*>,
                                view: View,
                                position: Int,
                                id: Long
                            ) {
                                parent.getItemAtPosition(position)
                                Log.d("OrdersDebug", position.toString())
                                // Looks up the order ID at the tapped position and leaves for the
                                // order detail screen.
                                getOrder(orders[position])
                            }
                        }
                    }
                }
                else {
                    // A response outside the 2xx range only logs its HTTP status code. The list
                    // stays empty and no message is shown.
                    Log.e("RETROFIT_ERROR", response.code().toString())

                }

            }
        }
        return true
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
     * Starts AccountOrder with the user extras plus the chosen orderID, then finishes so this list
     * is not left on the back stack.
     */
    fun getOrder(orderID: String) {
        val intent = Intent(this, AccountOrder::class.java)
        intent.putExtra("userID", user["userID"])
        intent.putExtra("firstName", user["firstName"])
        intent.putExtra("lastName", user["lastName"])
        intent.putExtra("mobile", user["mobile"])
        intent.putExtra("image", user["image"])
        intent.putExtra("email", user["email"])
        intent.putExtra("password", user["password"])
        intent.putExtra("orderID", orderID)
        startActivity(intent)
        finish()
    }

    /**
     * Returns to Account and forwards the same user extras, so that screen still has the signed-in
     * user's details.
     */
    private fun backActivity() {
        val intent: Intent = Intent(this, Account::class.java)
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

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back always goes to Account through backActivity instead of the default behaviour of
        // simply finishing this activity.
        backActivity()
    }
}
