package com.selravik.dostavka.courier

import com.google.gson.annotations.SerializedName

// ─── Модели ───────────────────────────────────────────────────
data class OrderItem(
    val id: Int = 0,
    val description: String = "",
    val pickup_address: String = "",
    val delivery_address: String = "",
    val pickup_lat: Double = 0.0,
    val pickup_lng: Double = 0.0,
    val delivery_lat: Double = 0.0,
    val delivery_lng: Double = 0.0,
    val status: String = "",
    val total_price: Double = 0.0,
    val pickup_photo: String = "",
    val delivery_photo: String = "",
    val client_name: String = "",
    val client_phone: String = "",
    val buyout_amount: Double = 0.0,
    val perks: String = "",
    val night_applied: Boolean = false,
    val zone: String = "",
    val distance_km: Double = 0.0,
    val perks_parsed: List<String>? = null,
    @SerializedName("price_breakdown") val priceBreakdown: List<PriceBreakdownItem>? = null,
    @SerializedName("tariff_name") val tariffName: String = "",
    @SerializedName("order_code") val orderCode: String = "",
    @SerializedName("order_type") val orderType: String = "",
    val issued: Boolean = false,
    val stops: List<StopItem>? = null,
    val items: List<CartItem>? = null,
    @SerializedName("total_items") val totalItems: Int = 0
)
