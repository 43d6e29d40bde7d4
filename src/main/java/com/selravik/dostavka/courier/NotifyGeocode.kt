/*
 * Passes a geocode result to the callback only while this request number still matches the latest
 * one.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState

fun notifyGeocode(
    myReq: Int,
    globalReq: MutableIntState,
    cb: (lat: Double, lng: Double, address: String) -> Unit,
    lat: Double, lng: Double, loc: String
) {
    if (myReq == globalReq.value) cb(lat, lng, loc)
}
