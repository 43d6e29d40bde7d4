/*
 * Decodes a login reply: a success flag plus an optional error text or courier profile.
 */
package com.selravik.dostavka.courier.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("success")  val success: Boolean,
    @SerializedName("error")    val error: String? = null,
    @SerializedName("courier")  val courier: CourierInfo? = null
)
