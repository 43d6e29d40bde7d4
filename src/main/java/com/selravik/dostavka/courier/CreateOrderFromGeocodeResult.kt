/*
 * Stores a geocoded origin (lat, lng, lc) in the origin state and then refreshes pricing in two
 * steps. recalcLive is given both points, the tariff, night-hour and perk state, and the live*
 * states. fetchServerPreview is then given the points, both addresses, the selected perks and the
 * srv* states. The geocoding flag is cleared last.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Function3 matching geocode's (lat, lng, lc) callback. CreateOrderFromGeocodeAction inlines the
 * same steps, so keep the two in step when editing either.
 */
internal class CreateOrderFromGeocodeResult(val fLatState: MutableState<Double>, 
                              val fLngState: MutableState<Double>, val fLocState: MutableState<String>, 
                              val tLatState: MutableState<Double>, val tLngState: MutableState<Double>, 
                              val tLocState: MutableState<String>, val liveDistState: 
                              MutableState<Double>, val liveZoneState: MutableState<String>, 
                              val serverTariffsState: MutableState<List<TariffInfo>>, 
                              val liveTariffState: MutableState<TariffInfo?>, 
                              val livePriceState: MutableState<Int>, val liveChainState: MutableState<String>, 
                              val nightStartState: MutableIntState, val nightEndState: 
                              MutableIntState, val serverPerksState: MutableState<List<PerkItem>>, 
                              val selectedPerksState: MutableState<List<String>>, val previewJob: 
                              Ref.ObjectRef<Job?>, val scope: CoroutineScope, val srvPriceState: 
                              MutableState<Int>, val srvDistState: MutableState<Double>, val srvZoneState: 
                              MutableState<String>, val srvChainState: MutableState<String>, val 
                              activity: MainActivity, val fromState: MutableState<String>, val toState: 
                              MutableState<String>,
                              val geocodingState: MutableState<Boolean>) : Function3<Double, Double, String, Unit> {
    override fun invoke(lat: Double, lng: Double, lc: String) {
      // All three origin fields are written before recalcLive, which reads them from the states
      // rather than from these parameters.
      fLatState.value = lat
        fLngState.value = lng
        fLocState.value = lc
        // The destination may still be 0.0, 0.0 with an empty location here, because
        // CreateOrderToTextChange resets it to that on every edit.
        recalcLive(fLatState, fLngState, tLatState, tLngState, fLocState, tLocState, liveDistState, liveZoneState, serverTariffsState, liveTariffState, livePriceState, liveChainState, nightStartState, nightEndState, serverPerksState, selectedPerksState)
        // Runs after recalcLive. previewJob is a shared Ref holder, so successive calls see the
        // same job slot.
        fetchServerPreview(previewJob, scope, fLatState, tLatState, srvPriceState, srvDistState, srvZoneState, srvChainState, activity, selectedPerksState, fromState, toState, fLngState, tLngState)
        // Geocode завершён — снимаем флаг.
        geocodingState.value = false
    }
}
