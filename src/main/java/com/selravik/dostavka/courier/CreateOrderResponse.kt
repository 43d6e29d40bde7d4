package com.selravik.dostavka.courier

import com.google.gson.annotations.SerializedName

// ── Результат создания заказа ───────────────────────────────────────────────────

data class CreateOrderResponse(
    val success: Boolean = false,
    val error: String = "",
    val id: Int = 0,
    val price: Double = 0.0,
    val zone: String = "",
    @SerializedName("distance_km")    val distanceKm: Double = 0.0,
    @SerializedName("tariff_name")    val tariffName: String = "",
    @SerializedName("price_breakdown") val priceBreakdown: List<PriceBreakdownItem>? = null,
    val breakdown: List<PriceBreakdownItem>? = null,
    val assigned: Boolean = false,
)
