/*
 * Holds one order summary that Gson reads from JSON, filling each field from the key named in its
 * annotation.
 */
package com.example.capstoneoneconsumer

import com.google.gson.annotations.SerializedName

data class OrdersJSON(
        @SerializedName("Order_ID")
        var orderID : String?,
        @SerializedName("Type")
        var type : String?,
        @SerializedName("Items")
        var orderItems : String?,
        @SerializedName("Date")
        var date : String?,
        @SerializedName("Amount")
        var amount : String?
) {
}
