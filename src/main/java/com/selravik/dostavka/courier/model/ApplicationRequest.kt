package com.selravik.dostavka.courier.model

import com.google.gson.annotations.SerializedName

/** Заявка на курьера. */
data class ApplicationRequest(
    @SerializedName("name") val firstName: String,
    @SerializedName("surname") val lastName: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("age") val age: Int,
    @SerializedName("city") val city: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("vehicle") val vehicle: String = "",
    @SerializedName("experience") val experience: String = "",
    @SerializedName("about") val about: String = "",
    @SerializedName("fcm_token") val fcmToken: String = ""
)
