package com.example.capstoneoneconsumer

import com.google.gson.annotations.SerializedName

/**
 * The user the server answers login, signup and forgot with. Absent keys leave fields null.
 */
data class LoginJSON(
    @SerializedName("Status") var status: String?,
    @SerializedName("User_ID") var userID: String?,
    @SerializedName("First_Name") var firstName: String?,
    @SerializedName("Last_Name") var lastName: String?,
    @SerializedName("Mobile") var mobile: String?,
    @SerializedName("Image") var image: String?,
    @SerializedName("Email") var email: String?,
    @SerializedName("Error") var error: String?,
)
