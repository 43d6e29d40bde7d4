/*
 * Callback that replaces the destination suggestion list with whatever list it receives, including
 * an empty one.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class CreateOrderToSuggestSetter(val toSuggestState: MutableState<List<String>>) :
                                                    Function1<List<String>, Unit> {
    override fun invoke(it: List<String>) { toSuggestState.value = it }
}
