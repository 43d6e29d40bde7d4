/*
 * Copies a preview response into four Compose states, truncating the price and each breakdown
 * amount toward zero, so 149.9 shows as 149.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

fun applyServerPreview(
    r: CreateOrderResponse,
    srvPrice: MutableState<Int>,
    srvDist: MutableState<Double>,
    srvZone: MutableState<String>,
    srvChain: MutableState<String>
) {
    srvPrice.value  = r.price.toInt()
    srvDist.value   = r.distanceKm
    srvZone.value   = r.zone
    // A null breakdown becomes an empty chain rather than failing.
    srvChain.value  = (r.breakdown ?: emptyList()).joinToString(" \u2192 ") { "${it.label} ${it.amount.toInt()}\u20bd" }
}
