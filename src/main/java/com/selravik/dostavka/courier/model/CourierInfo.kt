/*
 * Carries a courier's profile decoded by Gson from snake_case JSON keys, with optional permissions
 * and account standing, whose status, reasons and suspension end are kept as plain strings.
 */
package com.selravik.dostavka.courier.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson keeps the
 * default for any absent key, e.g. vehicle stays "foot".
 */
data class CourierInfo(
    @SerializedName("id")            val id: Int = 0,
    @SerializedName("name")          val name: String = "",
    @SerializedName("phone")         val phone: String = "",
    @SerializedName("vehicle")       val vehicle: String = "foot",
    @SerializedName("permissions")   val permissions: Permissions? = null,
    @SerializedName("status")           val status: String = "active",
    @SerializedName("status_reason")    val statusReason: String = "",
    @SerializedName("suspended_until")  val suspendedUntil: String = "",
    @SerializedName("ban_reason")       val banReason: String = "",
    @SerializedName("parent_blocked")   val parentBlocked: Int = 0
)
