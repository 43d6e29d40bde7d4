/*
 * Handles picking a destination suggestion: it commits the chosen text as the destination, hides
 * the suggestion list and marks geocoding as in progress. The geocode call resolves the text to
 * coordinates and a location string, and its callback stores them. The callback then reruns the
 * local price estimate through recalcLive and asks fetchServerPreview for the server estimate,
 * using the state of both endpoints. The geocoding flag is cleared only inside that callback,
 * after both refreshes have been started.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal class CreateOrderGeocodeAction(private val s: String, private val to: MutableState<String>, private val toSuggest: MutableState<List<String>>, private val geocoding: MutableState<Boolean>, private val tLat: MutableState<Double>, private val tLng: MutableState<Double>, private val tLoc: MutableState<String>, private val fLat: MutableState<Double>, private val fLng: MutableState<Double>, private val fLoc: MutableState<String>, private val liveDist: MutableState<Double>, private val liveZone: MutableState<String>, private val serverTariffs: MutableState<List<TariffInfo>>, private val liveTariff: MutableState<TariffInfo?>, private val livePrice: MutableState<Int>, private val liveChain: MutableState<String>, private val nightStart: MutableIntState, private val nightEnd: MutableIntState, private val serverPerks: MutableState<List<PerkItem>>, private val selectedPerks: MutableState<List<String>>, private val previewJob: Ref.ObjectRef<Job?>, private val scope: CoroutineScope, private val srvPrice: MutableState<Int>, private val srvDist: MutableState<Double>, private val srvZone: MutableState<String>, private val srvChain: MutableState<String>, private val activity: MainActivity, private val from: MutableState<String>, private val geoReq: MutableIntState) : Function0<Unit> {
    override fun invoke() {
        // Set before geocoding so that fetchServerPreview, which receives to, sees the chosen
        // text.
        to.value = s
        toSuggest.value = emptyList()
        geocoding.value = true

        // Once the destination is resolved, store it and refresh both price estimates
        geocode(scope, geoReq, s) { la, ln, lc ->
            tLat.value = la
            tLng.value = ln
            tLoc.value = lc
            // Runs only after tLat, tLng and tLoc are updated, so the local estimate uses the new
            // destination.
            recalcLive(fLat, fLng, tLat, tLng, fLoc, tLoc, liveDist, liveZone, serverTariffs, liveTariff, livePrice, liveChain, nightStart, nightEnd, serverPerks, selectedPerks)
            fetchServerPreview(previewJob, scope, fLat, tLat, srvPrice, srvDist, srvZone, srvChain, activity, selectedPerks, from, to, fLng, tLng)
            geocoding.value = false
        }
    }
}
