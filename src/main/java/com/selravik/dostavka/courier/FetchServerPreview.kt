/*
 * Waits 400 ms, then asks the API for a delivery price preview. On a successful response it writes
 * the result into the caller's states on the main thread through applyServerPreview. Any exception
 * is swallowed, so a failure leaves the states as they were.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// ── Server price preview, requested after a short delay ──
suspend fun MainActivity.fetchServerPreview(
    toText: String,
    fromText: String,
    toLat: Double,
    toLng: Double,
    fromLat: Double,
    fromLng: Double,
    perks: List<String>,
    srvPrice: MutableState<Int>,
    srvDist: MutableState<Double>,
    srvZone: MutableState<String>,
    srvChain: MutableState<String>
) {
    // This wait sits outside the try, so a cancellation during it propagates and no request is
    // sent.
    delay(400)
    try {
        // Perks are sent as a JSON array string: a and b give ["a","b"], and an empty list gives
        // [].
        val perksJson = if (perks.isEmpty()) "[]" else "[\"" + perks.joinToString("\",\"") + "\"]"
        val r = api.previewOrder(mapOf(
            "order_type" to "delivery",
            "from" to fromText, "to" to toText,
            "from_lat" to fromLat.toString(), "from_lng" to fromLng.toString(),
            "to_lat" to toLat.toString(), "to_lng" to toLng.toString(),
            "perks" to perksJson
        ))
        if (r.isSuccessful && r.body()?.success == true) {
            val resp = r.body()!!
            withContext(Dispatchers.Main) {
                applyServerPreview(resp, srvPrice, srvDist, srvZone, srvChain)
            }
        }
    } catch (_: Exception) { }
}
