/*
 * Gson maps the response's Address key to address, which may be null.
 */
package com.example.capstoneoneconsumer

import com.google.gson.annotations.SerializedName

data class AddressJSON(
    @SerializedName("Address")
    var address: String?
)
