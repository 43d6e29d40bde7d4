/*
 * Server reply to an application: a success flag, an id defaulting to 0, and a nullable error.
 */
package com.selravik.dostavka.courier.model

import com.google.gson.annotations.SerializedName

data class ApplicationResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("id") val id: Int = 0,
    @SerializedName("error") val error: String? = null
)
