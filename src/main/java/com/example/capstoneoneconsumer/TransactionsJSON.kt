/*
 * One transaction as Gson reads it from capitalised JSON keys such as Transaction_ID; every field
 * is a nullable string.
 */
package com.example.capstoneoneconsumer

import com.google.gson.annotations.SerializedName

data class TransactionsJSON(
    @SerializedName("Transaction_ID") var transactionID: String?,
    @SerializedName("Description") var description: String?,
    @SerializedName("Date") var date: String?,
    @SerializedName("Payment") var payment: String?,
    @SerializedName("Amount") var amount: String?
)
