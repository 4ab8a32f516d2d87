/*
 * Holds one item as Gson reads it, mapping the capitalised JSON keys onto nullable string fields.
 */
package com.example.capstoneoneconsumer

import com.google.gson.annotations.SerializedName

data class ItemsJSON(
    @SerializedName("Image")
    var image: String?,
    @SerializedName("Title")
    var title: String?,
    @SerializedName("Store")
    var store: String?,
    @SerializedName("Price")
    var price: String?,
    @SerializedName("Quantity")
    var quantity: String?,
    @SerializedName("Amount")
    var amount: String?,

)
