package com.selravik.dostavka.courier

import com.google.gson.annotations.SerializedName
import com.selravik.dostavka.courier.model.Permissions

// ── Данные для UI ────────────────────────────────────────────────────────────

data class CourierProfile(
    val id: Int = 0,
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val code: String = "",
    val debt: Double = 0.0,
    val fines: Double = 0.0,          // накопленные штрафы
    val debt_limit: Double = 3000.0,
    val status: String = "",
    @SerializedName("status_reason") val statusReason: String = "",
    @SerializedName("suspended_until") val suspendedUntil: String = "",
    val permissions: Permissions? = null,
    val vehicle: String = "foot",
    val age: Int = 0,
    @SerializedName("parent_approved") val parentApproved: Int = 0,
    @SerializedName("parent_blocked") val parentBlocked: Int = 0,
    @SerializedName("passport_code") val passportCode: String = "",
    val photo: String = "",
    val rating: Double = 0.0,
    @SerializedName("rating_count") val ratingCount: Int = 0,
)
