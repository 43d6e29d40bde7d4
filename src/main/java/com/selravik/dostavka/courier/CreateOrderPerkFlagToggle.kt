/*
 * Toggles one named perk in the selected list from a Boolean callback, then refreshes both prices.
 * The selection is replaced with a new list rather than changed in place. recalcLive then
 * recomputes the local estimate from both endpoints, the tariffs, the night hours and the perks,
 * and fetchServerPreview requests the server's estimate with the same selection.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

internal class CreateOrderPerkFlagToggle(private val name: String, private val selectedPerks: MutableState<List<String>>, private val fLat: MutableState<Double>, private val fLng: MutableState<Double>, private val tLat: MutableState<Double>, private val tLng: MutableState<Double>, private val fLoc: MutableState<String>, private val tLoc: MutableState<String>, private val liveDist: MutableState<Double>, private val liveZone: MutableState<String>, private val serverTariffs: MutableState<List<TariffInfo>>, private val liveTariff: MutableState<TariffInfo?>, private val livePrice: MutableState<Int>, private val liveChain: MutableState<String>, private val nightStart: MutableIntState, private val nightEnd: MutableIntState, private val serverPerks: MutableState<List<PerkItem>>, private val previewJob: Ref.ObjectRef<Job?>, private val scope: CoroutineScope, private val srvPrice: MutableState<Int>, private val srvDist: MutableState<Double>, private val srvZone: MutableState<String>, private val srvChain: MutableState<String>, private val activity: MainActivity, private val from: MutableState<String>, private val to: MutableState<String>) : Function1<Boolean, Unit> {
    // The checked value is ignored; the current selection decides whether the perk is added or removed
    override fun invoke(it: Boolean) {
        // Example: with selection [A], toggling A gives [] and toggling B gives [A, B]; a name is
        // added only when absent, so this toggle never adds duplicates.
        selectedPerks.value = if (selectedPerks.value.contains(name)) selectedPerks.value.minus(name) else selectedPerks.value.plus(name)
        // Must follow the selection update so that the new perk set is the one priced.
        recalcLive(fLat, fLng, tLat, tLng, fLoc, tLoc, liveDist, liveZone, serverTariffs, liveTariff, livePrice, liveChain, nightStart, nightEnd, serverPerks, selectedPerks)
        fetchServerPreview(previewJob, scope, fLat, tLat, srvPrice, srvDist, srvZone, srvChain, activity, selectedPerks, from, to, fLng, tLng)
    }
}
