package com.example.capstoneoneconsumer

import com.google.gson.annotations.SerializedName

/**
 * Class that represents a JSON data.
 */
data class OrderJSON(
        @SerializedName("Order_ID")
        var orderID : String?,
        @SerializedName("Items")
        var items : String?,
        @SerializedName("Address")
        var address : String?,
        @SerializedName("Date")
        var date : String?,
        @SerializedName("Type")
        var type : String?,
        @SerializedName("Courier")
        var courier : String?,
        @SerializedName("Amount")
        var amount : String?,
        @SerializedName("Payment_Method")
        var payment : String?,
        @SerializedName("Status")
        var status : String?,
        @SerializedName("Link")
        var link : String?,
        @SerializedName("Error")
        var error : String?) {
}
