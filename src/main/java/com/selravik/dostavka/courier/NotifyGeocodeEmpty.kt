/*
 * Like notifyGeocode, but reports zero coordinates and an empty address if the request is still
 * current.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState

fun notifyGeocodeEmpty(
    myReq: Int,
    globalReq: MutableIntState,
    cb: (lat: Double, lng: Double, address: String) -> Unit
) {
    if (myReq == globalReq.value) cb(0.0, 0.0, "")
}
