/*
 * Callback that replaces the origin suggestion list with whatever list it receives, including an
 * empty one.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class CreateOrderFromSuggestSetter(val fromSuggestState: MutableState<List<String>>) :
                                                    Function1<List<String>, Unit> {
    override fun invoke(it: List<String>) { fromSuggestState.value = it }
}
