/*
 * Copies each new client phone text straight into the wrapped Compose state.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class CreateOrderClientPhoneSetter(private val clientPhone: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        clientPhone.value = it
    }
}
