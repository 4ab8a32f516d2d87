/*
 * Shows the line items of one order. The order ID and the user fields come in as intent extras,
 * and the ID is posted as JSON to the server. Each returned item becomes six display strings,
 * which ItemsAdapter renders in the list. The six lists share one index per item, so they are
 * appended together, item by item. The request runs on the IO dispatcher, the list is built on the
 * main thread, and Back returns to AccountOrder with the user fields and the same order ID.
 */
package com.example.capstoneoneconsumer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AccountOrderItems : AppCompatActivity() {

    private val user = mutableMapOf<String, String>()
    private var orderID:String = ""
    /**
     * These are parallel lists: index i of every list describes item i of the response, already
     * formatted with its label or the peso sign.
     */
    val images: ArrayList<String> = ArrayList()
    val titles: ArrayList<String> = ArrayList()
    val stores: ArrayList<String> = ArrayList()
    val prices: ArrayList<String> = ArrayList()
    val quantities: ArrayList<String> = ArrayList()
    val amounts: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_order_items)
        getUserInfo()

        // A missing extra becomes the text "null", which is then sent as the order ID.
        orderID = intent.getStringExtra("orderID").toString()
        getOrderItems(orderID)
    }

    /**
     * Returns true as soon as the request is launched. The rows appear only later, when the
     * coroutine finishes.
     */
    private fun getOrderItems(orderID: String): Boolean {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(APIService::class.java)

        val json = JSONObject()
        json.put("orderID", orderID)

        val jsonString = json.toString()
        val requestBody = jsonString.toRequestBody("application/json".toMediaTypeOrNull())

        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.items(requestBody)
            withContext(Dispatchers.Main) {
                if(response.isSuccessful) {
                    val items = response.body()
                    // A successful reply with no body leaves the heading and the list unset.
                    if(items != null){
                        // For example, an item with price 50, quantity 2 and amount 100 gives
                        // "Price: ₱50", "Qty: 2" and "₱100". A null field turns into the text
                        // "null" through the string template.
                        for(i in items.indices) {
                            images.add("${items[i].image}")
                            titles.add("${items[i].title}")
                            stores.add("Store: " + "${items[i].store}")
                            prices.add("Price: ₱" + "${items[i].price}")
                            quantities.add("Qty: " + "${items[i].quantity}")
                            amounts.add("₱" + "${items[i].amount}")
                        }

                        val textView = findViewById<TextView>(R.id.tvOrderItems)
                        // The heading is set only after a successful reply.
                        textView.text = "Order Items for Order ID: $orderID"

                        // The adapter is given these lists themselves, so each row reads its
                        // values by position.
                        val adapter = ItemsAdapter(this@AccountOrderItems, images, titles, stores, prices, quantities, amounts)
                        val listView = findViewById<ListView>(R.id.lvOrderItems)
                        listView.adapter = adapter

                        // Tapping a row only logs its position.
                        listView.setOnItemClickListener { parent, _, position, _ ->
                            parent.getItemAtPosition(position)
                            Log.d("ORDER_ITEM", "$position")
                        }
                    }
                }
                else
                    Log.e("RETROFIT_ERROR", response.code().toString())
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
     * Passes the orderID back along with the seven user fields, so AccountOrder receives the same
     * extras this screen was started with.
     */
    private fun backActivity() {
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
     * Back starts a new AccountOrder with the user's data instead of just closing this screen.
     */
    override fun onBackPressed() {
        backActivity()
    }
}
