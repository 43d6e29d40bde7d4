/*
 * Commits a picked origin text and geocodes it. The field is set, its suggestions are cleared and
 * the geocoding flag is raised. The geocode callback then stores the origin point, reruns
 * recalcLive, starts fetchServerPreview and lowers the flag. Most state fields are only forwarded
 * into those calls, and the step order matches CreateOrderFromGeocodeResult.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Implements Function0 so it can stand in as a no-argument click handler; s is the origin text
 * fixed at construction.
 */
internal class CreateOrderFromGeocodeAction(val s: String, val fromState: MutableState<String>, 
                         val fromSuggestState: MutableState<List<String>>, 
                         val geocodingState: MutableState<Boolean>,
                         val fLatState: MutableState<Double>, 
                         val fLngState: MutableState<Double>, val fLocState: MutableState<String>, 
                         val tLatState: MutableState<Double>, val tLngState: MutableState<Double>, 
                         val tLocState: MutableState<String>, val liveDistState: 
                         MutableState<Double>, val liveZoneState: MutableState<String>, 
                         val serverTariffsState: MutableState<List<TariffInfo>>, 
                         val liveTariffState: MutableState<TariffInfo?>, val livePriceState: 
                         MutableState<Int>, val liveChainState: MutableState<String>, val nightStartState: 
                         MutableIntState, val nightEndState: MutableIntState, 
                         val serverPerksState: MutableState<List<PerkItem>>, 
                         val selectedPerksState: MutableState<List<String>>, val previewJob: 
                         Ref.ObjectRef<Job?>, val scope: CoroutineScope, val srvPriceState: 
                         MutableState<Int>, val srvDistState: MutableState<Double>, val srvZoneState: 
                         MutableState<String>, val srvChainState: MutableState<String>, val 
                         activity: MainActivity, val toState: MutableState<String>, val geoReqState: 
                         MutableIntState) : Function0<Unit> {
    // The three state writes run synchronously before geocode, so the field, the suggestion list
    // and the flag update at once, whenever the callback later fires.
    override fun invoke() {
      fromState.value = s  // commit текст в editable state
        // Clearing the list here keeps old suggestions from staying under the committed text.
        fromSuggestState.value = emptyList()
        // Set before geocode is called and cleared only inside its callback, after
        // fetchServerPreview has been invoked.
        geocodingState.value = true  // идёт geocode
        // The callback repeats CreateOrderFromGeocodeResult in the same order: store
        // the point, recalcLive, fetchServerPreview, then clear the flag.
        geocode(scope, geoReqState, s) { lat, lng, lc -> fLatState.value = lat; fLngState.value = lng; fLocState.value = lc; recalcLive(fLatState, fLngState, tLatState, tLngState, fLocState, tLocState, liveDistState, liveZoneState, serverTariffsState, liveTariffState, livePriceState, liveChainState, nightStartState, nightEndState, serverPerksState, selectedPerksState); fetchServerPreview(previewJob, scope, fLatState, tLatState, srvPriceState, srvDistState, srvZoneState, srvChainState, activity, selectedPerksState, fromState, toState, fLngState, tLngState); geocodingState.value = false }
    }
}
