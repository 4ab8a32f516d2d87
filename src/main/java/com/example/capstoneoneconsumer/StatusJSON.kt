/*
 * Gson target for a reply carrying Status and Error keys, both nullable strings.
 */
package com.example.capstoneoneconsumer

import com.google.gson.annotations.SerializedName

data class StatusJSON(
    @SerializedName("Status") var status: String?,
    @SerializedName("Error") var error: String?,
)
