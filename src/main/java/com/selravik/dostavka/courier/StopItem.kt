package com.selravik.dostavka.courier

/** Одна точка в маршруте — партнёр + его адрес */
data class StopItem(
    val partner_id: Int = 0,
    val partner_name: String = "",
    val address: String = "",
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val status: String = "pending",
    val released: Boolean = false,
    val photo: String = "",
    val items: List<CartItem>? = null
)
