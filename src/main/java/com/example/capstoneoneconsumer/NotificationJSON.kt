/*
 * Holds one notification record, with Gson mapping each capitalised JSON key to a nullable string
 * field.
 */
package com.example.capstoneoneconsumer

import com.google.gson.annotations.SerializedName

data class NotificationJSON(
    @SerializedName("Notification_ID") var notificationID: String?,
    @SerializedName("Title") var title: String?,
    @SerializedName("Description") var description: String?,
    @SerializedName("Date") var date: String?,
)
