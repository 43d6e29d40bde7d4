/*
 * Uploads one location fix (position, speed, bearing) with the global courier id and the stored
 * code, using "" when no code is saved. Exceptions from the call are swallowed.
 */
package com.selravik.dostavka.courier

import android.location.Location

internal class LocationReport(
    private val activity: MainActivity,
    private val loc: Location
) {
    suspend operator fun invoke() {
        try {
            activity.api.gps(
                mapOf(
                    "courier_id" to MainActivity.globalId,
                    "code" to (activity.prefs.getString("code", "") ?: ""),
                    "lat" to loc.latitude,
                    "lng" to loc.longitude,
                    "speed" to loc.speed,
                    "bearing" to loc.bearing
                )
            )
        } catch (e: Exception) {
            // failed location uploads are ignored
        }
    }
}
