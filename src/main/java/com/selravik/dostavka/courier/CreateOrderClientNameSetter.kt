/*
 * Stores each edited client name string into the shared Compose state it wraps.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class CreateOrderClientNameSetter(private val clientName: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        clientName.value = it
    }
}
