/*
 * Shows a user's transaction history and returns the user to the Account screen on back. Profile
 * extras are copied into the `user` map first. getTransactions then posts the `userID` as JSON
 * through Retrofit on an IO coroutine. On the main thread, the reply fills several parallel lists,
 * one entry per transaction. Four of those lists go to TransactionsAdapter for the ListView. The
 * system back action rebuilds the Account intent from the map.
 */
package com.example.capstoneoneconsumer

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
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

class AccountTransactions : AppCompatActivity() {

    /**
     * Profile fields from the launching intent, forwarded unchanged by backActivity.
     */
    private val user : MutableMap<String, String> = mutableMapOf()
    /**
     * These lists are parallel: they are appended in the same loop, so index i in each refers to
     * the same transaction. They are never cleared, so a second load would append duplicates.
     */
    val transactions = arrayListOf<String>()
    val descriptions = arrayListOf<String>()
    val payments = arrayListOf<String>()
    val dates = arrayListOf<String>()
    val amounts = arrayListOf<String>()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_transactions)

        getUserInfo()
        // Must follow getUserInfo, because the request body reads `userID` from the map.
        getTransactions()
    }

    /**
     * Returns true as soon as the request is launched, so the value says nothing about the server
     * reply; the list is filled later.
     */
    private fun getTransactions() : Boolean {
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(APIService::class.java)

        val jsonObject = JSONObject()
        jsonObject.put("userID", user["userID"])

        val jsonObjectString = jsonObject.toString()
        val requestBody = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

        // The network call runs on the IO dispatcher; exceptions go to the logCallFailure handler.
        CoroutineScope(Dispatchers.IO).launch(logCallFailure) {
            val response = service.transactions(requestBody)
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    val items = response.body()

                    if (items != null) {
                        // With zero items a message is shown, and an adapter over empty lists is
                        // still attached below.
                        if (items.size == 0) {
                            val tvTransactions : TextView = findViewById(R.id.tvTransactions)
                            tvTransactions.text = "All clear. No transactions found."
                        }

                        for (i in items.indices) {
                            transactions.add(items[i].transactionID.toString())
                            descriptions.add(items[i].description.toString())
                            dates.add(items[i].date.toString())
                            payments.add(items[i].payment.toString())
                            // Prefixes the peso sign, so an amount of 250 becomes "₱250" and a
                            // null amount becomes "₱null".
                            amounts.add("₱" + items[i].amount)
                        }

                        val transactionsAdapter = TransactionsAdapter(this@AccountTransactions, descriptions, dates, payments, amounts)

                        val lvTransactions : ListView = findViewById(R.id.lvTransactions)
                        lvTransactions.adapter = transactionsAdapter
                        // A tap only logs the zero-based row position under "devlog", for example
                        // 2 for the third row.
                        lvTransactions.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
                            parent.getItemAtPosition(position)

                            Log.d("devlog", position.toString())
                        }
                    }
                }
                else {
                    // A non-2xx reply logs only the HTTP code, and the list stays empty.
                    Log.e("RETROFIT_ERROR", response.code().toString())
                }
            }
        }

        return true
    }

    private fun getUserInfo() {
        // A missing extra becomes the text "null", not a Kotlin null.
        user["userID"] = intent.getStringExtra("userID").toString()
        user["firstName"] = intent.getStringExtra("firstName").toString()
        user["lastName"] = intent.getStringExtra("lastName").toString()
        user["mobile"] = intent.getStringExtra("mobile").toString()
        user["image"] = intent.getStringExtra("image").toString()
        user["email"] = intent.getStringExtra("email").toString()
        user["password"] = intent.getStringExtra("password").toString()
    }

    /**
     * Starts Account with all seven profile extras and finishes this screen.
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

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backActivity()
    }
}
