/*
 * Handles each edit of the origin text: stores it, forgets the previously geocoded origin and all
 * prices, and requests suggestions for the new text.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CreateOrderFromTextChange(val fromState: MutableState<String>, 
                        val fromSuggestState: MutableState<List<String>>, val fLatState: MutableState<Double>, 
                        val fLngState: MutableState<Double>, val fLocState: MutableState<String>, 
                        val srvPriceState: MutableState<Int>, val srvDistState: MutableState<Double>, 
                        val srvZoneState: MutableState<String>, val srvChainState: MutableState<String>, 
                        val livePriceState: MutableState<Int>, 
                        val scope: CoroutineScope) : Function1<String, Unit> {
    override fun invoke(it: String) {
      fromState.value = it
        fromSuggestState.value = emptyList()
        // Zero coordinates and an empty location mark the origin as not geocoded until a geocode
        // callback writes real values.
        fLatState.value = 0.0
        fLngState.value = 0.0
        fLocState.value = ""
        // Адрес изменён — сбрасываем серверную и live-цену.
        resetPriceState(srvPriceState, srvDistState, srvZoneState, srvChainState, livePriceState)
        // Inside the lambda, it is the suggestion list, shadowing the typed text; the list for the
        // prior text was already cleared above.
        fetchSuggest(scope, it) { fromSuggestState.value = it }
    }
}
