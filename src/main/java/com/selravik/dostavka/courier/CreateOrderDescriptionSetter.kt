/*
 * Replaces the wrapped order description state with each new text it receives.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class CreateOrderDescriptionSetter(private val desc: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        desc.value = it
    }
}
