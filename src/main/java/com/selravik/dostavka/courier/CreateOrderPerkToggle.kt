/*
 * Flips one named perk in or out of the selected list and reprices the order. It takes no
 * argument, so it fits a plain click callback, unlike the Boolean-argument toggle. The selection
 * is replaced by a new list, then recalcLive updates the local estimate and fetchServerPreview
 * requests the server one, and both read the updated selection.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal class CreateOrderPerkToggle(private val name: String, private val selectedPerks: MutableState<List<String>>, private val fLat: MutableState<Double>, private val fLng: MutableState<Double>, private val tLat: MutableState<Double>, private val tLng: MutableState<Double>, private val fLoc: MutableState<String>, private val tLoc: MutableState<String>, private val liveDist: MutableState<Double>, private val liveZone: MutableState<String>, private val serverTariffs: MutableState<List<TariffInfo>>, private val liveTariff: MutableState<TariffInfo?>, private val livePrice: MutableState<Int>, private val liveChain: MutableState<String>, private val nightStart: MutableIntState, private val nightEnd: MutableIntState, private val serverPerks: MutableState<List<PerkItem>>, private val previewJob: Ref.ObjectRef<Job?>, private val scope: CoroutineScope, private val srvPrice: MutableState<Int>, private val srvDist: MutableState<Double>, private val srvZone: MutableState<String>, private val srvChain: MutableState<String>, private val activity: MainActivity, private val from: MutableState<String>, private val to: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        // Adds or removes the perk, then refreshes both price estimates
        selectedPerks.value = if (selectedPerks.value.contains(name)) selectedPerks.value.minus(name) else selectedPerks.value.plus(name)
        // Example: with selection [A, B] and name B, the selection becomes [A] before this call,
        // so recalcLive prices only A.
        recalcLive(fLat, fLng, tLat, tLng, fLoc, tLoc, liveDist, liveZone, serverTariffs, liveTariff, livePrice, liveChain, nightStart, nightEnd, serverPerks, selectedPerks)
        fetchServerPreview(previewJob, scope, fLat, tLat, srvPrice, srvDist, srvZone, srvChain, activity, selectedPerks, from, to, fLng, tLng)
    }
}
