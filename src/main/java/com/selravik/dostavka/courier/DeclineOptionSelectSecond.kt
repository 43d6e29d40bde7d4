package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

/**
 * Same as DeclineOptionSelectFirst: stores option as the selected reason.
 */
class DeclineOptionSelectSecond(
    private val option: String,
    private val selectedState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedState.value = option
    }
}
