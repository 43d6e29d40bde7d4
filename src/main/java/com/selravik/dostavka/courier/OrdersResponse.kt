/*
 * Gson-mapped orders response: the order list plus flags for debt blocking, hidden orders and age
 * restriction.
 */
package com.selravik.dostavka.courier

import com.google.gson.annotations.SerializedName

/**
 * Missing JSON keys keep the defaults here: null lists, false flags.
 */
data class OrdersResponse(
    @SerializedName("orders") val orders: List<OrderItem>? = null,
    @SerializedName("blocked_by_debt") val blockedByDebt: Boolean = false,
    @SerializedName("hidden") val hidden: HiddenInfo? = null,
    @SerializedName("age_restricted") val ageRestricted: Boolean = false
)
