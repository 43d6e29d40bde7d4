/*
 * Handles each edit of the destination text: stores it, forgets the previously geocoded
 * destination and all prices, and requests suggestions for the new text.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CreateOrderToTextChange(val toState: MutableState<String>, 
                         val toSuggestState: MutableState<List<String>>, val tLatState: MutableState<Double>, 
                         val tLngState: MutableState<Double>, val tLocState: MutableState<String>, 
                         val srvPriceState: MutableState<Int>, val srvDistState: MutableState<Double>, 
                         val srvZoneState: MutableState<String>, val srvChainState: MutableState<String>, 
                         val livePriceState: MutableState<Int>, 
                         val scope: CoroutineScope) : Function1<String, Unit> {
    override fun invoke(it: String) {
      toState.value = it
        toSuggestState.value = emptyList()
        // Zero coordinates and an empty location mark the destination as not geocoded, and
        // recalcLive and fetchServerPreview receive these values until new ones are written.
        tLatState.value = 0.0
        tLngState.value = 0.0
        tLocState.value = ""
        // Адрес изменён — сбрасываем серверную и live-цену.
        resetPriceState(srvPriceState, srvDistState, srvZoneState, srvChainState, livePriceState)
        // Inside the lambda, it is the suggestion list, shadowing the typed text; the list for the
        // prior text was already cleared above.
        fetchSuggest(scope, it) { toSuggestState.value = it }
    }
}
