/*
 * Shows one order's details and progress to the user, and lets them cancel it, track a delivery or
 * view its items. onCreate copies the user's profile from the launching intent into the user map
 * and the order ID into orderID, then fetches the order. Both must be set before any button
 * handler runs, because every navigation method forwards the map as extras to the next screen.
 * Each network call builds a fresh Retrofit service, posts a JSON body on an IO coroutine, and
 * switches to the main thread to update views or show dialogs. Every navigation starts the next
 * screen and finishes this one.
 */
package com.example.capstoneoneconsumer

import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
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

/**
 * Screen for a single order; all the state it needs arrives through intent extras and is passed
 * onward the same way.
 */
class AccountOrder : AppCompatActivity() {

    /**
     * Holds the user's profile fields from the launching intent, keyed by the same names used as
     * extras, so every outgoing intent can copy them back unchanged.
     */
    private val user = mutableMapOf< String, String >()
    /**
     * Order shown on this screen; set in onCreate before getOrder runs, and read again by the
     * button handlers and by setActivity.
     */
    private var orderID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_order)

        // Runs before any request or click handler so that user is already filled when cancelOrder
        // and the navigation methods read it.
        getUserInfo()
        // A missing extra gives null, and toString on null yields the text "null", which would
        // then be sent as the order ID.
        orderID = intent.getStringExtra("orderID").toString()
        getOrder(orderID)

        val btnViewItems = findViewById< Button >(R.id.btnViewItems)
        btnViewItems.setOnClickListener {
            // Leaves for the item list; getOrderItems finishes this activity.
            getOrderItems(orderID)
        }
    }

    /**
     * Posts {"orderID": ...} to the order endpoint and fills the views from the reply. The request
     * runs on an IO coroutine, so the method returns true at once, before any view is updated; the
     * return value says nothing about the request's outcome.
     */
    private fun getOrder(orderID: String): Boolean {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        // A new Retrofit instance is built on each call, using the base URL from resources and
        // Gson to decode the reply body.
        val service = retrofit.create(APIService::class.java)

        val jsonObject = JSONObject()
        jsonObject.put("orderID", orderID)
        val jsonObjectString = jsonObject.toString()
        // The JSON is built by hand and sent as a raw application/json body rather than as a
        // Gson-serialized object.
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // logCallFailure is passed as the coroutine's context. The response is read on IO, and
        // every view change moves to the main thread, since views may only be touched there.
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.order(requestBody)
            withContext(Dispatchers.Main){
                if (response.isSuccessful) {
                    val items = response.body()!!

                    val tvOrderID = findViewById<TextView>(R.id.tvOrderID)
                    val tvItems = findViewById<TextView>(R.id.tvItems)
                    val tvAddress = findViewById<TextView>(R.id.tvAddress)
                    val tvDate = findViewById<TextView>(R.id.tvDate)
                    val tvType = findViewById<TextView>(R.id.tvType)
                    val tvCourier = findViewById<TextView>(R.id.tvCourier)
                    val tvAmount = findViewById<TextView>(R.id.tvAmount)
                    val tvPayment = findViewById<TextView>(R.id.tvPayment)
                    tvOrderID.text = "Order ID: " + items.orderID
                    tvItems.text = "Items: " + items.items
                    tvAddress.text = "Address: " + items.address
                    tvDate.text = "Date: " + items.date
                    tvType.text = "Type: " + items.type
                    tvCourier.text = "Courier: " + items.courier
                    // The amount is shown after the peso sign with no label, unlike the other
                    // fields.
                    tvAmount.text = "₱" + items.amount
                    tvPayment.text = "Payment: " + items.payment

                    val tvStep1 = findViewById< TextView >(R.id.tvStep1)
                    val tvStep1Desc = findViewById< TextView >(R.id.tvStep1Desc)
                    val tvStep2 = findViewById< TextView >(R.id.tvStep2)
                    val tvStep2Desc = findViewById< TextView >(R.id.tvStep2Desc)
                    val tvStep3 = findViewById< TextView >(R.id.tvStep3)
                    val tvStep3Desc = findViewById< TextView >(R.id.tvStep3Desc)
                    val tvStep4 = findViewById< TextView >(R.id.tvStep4)
                    val tvStep4Desc = findViewById< TextView >(R.id.tvStep4Desc)

                    val btnTrack = findViewById< Button >(R.id.btnTrack)
                    val btnCancel = findViewById< Button >(R.id.btnCancel)
                    // Track is hidden by default and shown only for a Delivery order whose status
                    // is "1" or "2". Its click passes the order's link to AccountOrderTrack
                    // through setActivity.
                    btnTrack.visibility = View.GONE
                    if(items.type == "Delivery"){
                        if(items.status == "1" || items.status == "2"){
                            btnTrack.visibility = View.VISIBLE
                            btnTrack.setOnClickListener {
                                setActivity("track", items.link.toString())
                            }
                        }
                    }

                    // For status "2", "3" or "4" Cancel is hidden and never gets a listener. For
                    // every other status, including "0", "1" and any unexpected value, it stays
                    // visible and calls cancelOrder.
                    if(items.status == "2" || items.status == "3" || items.status == "4"){
                        btnCancel.visibility = View.GONE
                    }
                    else{
                        btnCancel.setOnClickListener {
                            cancelOrder(orderID)
                        }
                    }

                    // Highlight the progress steps reached by the order status
                    if(items.type == "Delivery"){
                        // Statuses "0" to "3" paint steps 1 through status+1 in orange; for
                        // example, status "2" colors steps 1 to 3. Status "4" paints steps 1 and 2
                        // red, relabels step 2 "Cancelled" and hides steps 3 and 4.
                        if(items.status.toString() == "0"){
                            tvStep1.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep1Desc.setTextColor(Color.parseColor("#ff8f00"))
                        }
                        else if(items.status.toString() == "1") {
                            tvStep1.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep1Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2Desc.setTextColor(Color.parseColor("#ff8f00"))
                        }
                        else if(items.status.toString() == "2"){
                            tvStep1.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep1Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep3.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep3Desc.setTextColor(Color.parseColor("#ff8f00"))
                        }
                        else if(items.status.toString() == "3"){
                            tvStep1.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep1Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep3.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep3Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep4.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep4Desc.setTextColor(Color.parseColor("#ff8f00"))
                        }
                        else if(items.status.toString() == "4"){
                            tvStep1.setTextColor(Color.parseColor("#C62828"))
                            tvStep1Desc.setTextColor(Color.parseColor("#C62828"))
                            tvStep2.setTextColor(Color.parseColor("#C62828"))
                            tvStep2Desc.setTextColor(Color.parseColor("#C62828"))
                            tvStep2Desc.text = "Cancelled"
                            tvStep3.visibility = View.GONE
                            tvStep3Desc.visibility = View.GONE
                            tvStep4.visibility = View.GONE
                            tvStep4Desc.visibility = View.GONE
                        }
                    }
                    else{
                        // Non-delivery orders follow the same pattern, but there is no branch for
                        // "2", so that status leaves every step at its layout color. Status "1"
                        // also relabels step 2 "Ready for Pickup", and "3" colors all four steps.
                        if(items.status.toString() == "0"){
                            tvStep1.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep1Desc.setTextColor(Color.parseColor("#ff8f00"))
                        }
                        else if(items.status.toString() == "1") {
                            tvStep1.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep1Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2Desc.text = "Ready for Pickup"
                        }
                        else if(items.status.toString() == "3"){
                            tvStep1.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep1Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep2Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep3.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep3Desc.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep4.setTextColor(Color.parseColor("#ff8f00"))
                            tvStep4Desc.setTextColor(Color.parseColor("#ff8f00"))
                        }
                        else if(items.status.toString() == "4"){
                            tvStep1.setTextColor(Color.parseColor("#C62828"))
                            tvStep1Desc.setTextColor(Color.parseColor("#C62828"))
                            tvStep2.setTextColor(Color.parseColor("#C62828"))
                            tvStep2Desc.setTextColor(Color.parseColor("#C62828"))
                            tvStep2Desc.text = "Cancelled"
                            tvStep3.visibility = View.GONE
                            tvStep3Desc.visibility = View.GONE
                            tvStep4.visibility = View.GONE
                            tvStep4Desc.visibility = View.GONE
                        }
                    }
                }
                else{
                    // A non-2xx reply only logs the HTTP code, and the views keep their layout
                    // defaults.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
            }
        }
        return true
    }

    /**
     * Posts the user's ID and the order ID to the cancel endpoint and reports the result in a
     * dialog. It is reached from the Cancel button, which getOrder wires up only for statuses
     * where the button stays visible.
     */
    fun cancelOrder(orderID: String){
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val service = retrofit.create(APIService::class.java)

        val jsonObject = JSONObject()
        // user["userID"] holds the text "null" if that extra was absent when the screen opened.
        jsonObject.put("userID", user["userID"])
        jsonObject.put("orderID", orderID)
        val jsonObjectString = jsonObject.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.cancel(requestBody)
            withContext(Dispatchers.Main){
                if (response.isSuccessful) {
                    val items = response.body()!!

                    // A reply status of "1" is treated as success; closing the dialog returns to
                    // the orders list instead of reloading this order.
                    if(items.status == "1"){
                        val builder = AlertDialog.Builder(this@AccountOrder)
                        builder.setTitle("Order Cancelled!")
                        builder.setMessage("Order ID $orderID is cancelled successfully.")
                        builder.setIcon(R.drawable.ic_alert)
                        builder.setPositiveButton("Close") { _, _ ->
                            backActivity()
                        }
                        val alertDialog: AlertDialog = builder.create()
                        // The dialog cannot be dismissed by back or an outside tap, so the only
                        // way out is Close, which makes sure backActivity runs after a successful
                        // cancel.
                        alertDialog.setCancelable(false)
                        alertDialog.show()
                    }
                    else{
                        // Any other status shows the server's error text, and this screen stays
                        // open after Close.
                        val builder = AlertDialog.Builder(this@AccountOrder)
                        builder.setTitle("Alert!")
                        builder.setMessage(items.error)
                        builder.setIcon(R.drawable.ic_alert)
                        builder.setPositiveButton("Close") { _, _ ->
                        }
                        val alertDialog: AlertDialog = builder.create()
                        alertDialog.setCancelable(false)
                        alertDialog.show()
                    }
                }
                else{
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
            }
        }
    }

    /**
     * Copies seven profile extras into user; each absent extra is stored as the text "null" rather
     * than left out.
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
     * Opens the item list with the profile and this order's ID. Finishing here removes this screen
     * from the back stack.
     */
    private fun getOrderItems(orderID: String) {
        val intent = Intent(this, AccountOrderItems::class.java)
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
     * Returns to AccountOrders with the profile extras but no order ID, and finishes this screen
     * so it is not left on the back stack.
     */
    fun backActivity() {
        val intent = Intent(this, AccountOrders::class.java)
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
     * Maps a screen name to its activity, and any unknown name falls back to Home. Only "track"
     * gets the orderID field and the link argument, so link is ignored for other targets. Every
     * target receives the same seven profile extras, and this screen finishes afterward.
     */
    fun setActivity(activity: String, link: String){
        val intent: Intent = when (activity) {
            "home" -> {
                Intent(this, Home::class.java)
            }
            "notifications" -> {
                Intent(this, Notifications::class.java)
            }
            "cart" -> {
                Intent(this, Cart::class.java)
            }
            "account" -> {
                Intent(this, Account::class.java)
            }
            "track" -> {
                Intent(this, AccountOrderTrack::class.java)
            }
            else -> {
                Intent(this, Home::class.java)
            }
        }
        if(activity == "track") {
            intent.putExtra("orderID", orderID)
            intent.putExtra("link", link)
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

    /**
     * Replaces the default back behavior, so back always goes to the orders list with the profile
     * extras instead of the previous back-stack entry.
     */
    override fun onBackPressed() {
        backActivity()
    }
}
