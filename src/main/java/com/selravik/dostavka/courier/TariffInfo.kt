/*
 * Holds one tariff parsed by Gson; SerializedName maps snake_case JSON keys such as per_km onto
 * camelCase properties.
 */
package com.selravik.dostavka.courier

import com.google.gson.annotations.SerializedName

/**
 * Fields left unset keep their defaults: nightMult 1.0 and allowedVehicles null.
 */
data class TariffInfo(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("zone_type") val zoneType: String = "",
    val price: Double = 0.0,
    @SerializedName("per_km") val perKm: Double = 0.0,
    @SerializedName("night_mult") val nightMult: Double = 1.0,
    @SerializedName("commission_fixed") val commissionFixed: Double = 0.0,
    val commission: Double = 0.0,
    @SerializedName("allowed_vehicles") val allowedVehicles: List<String>? = null
)
