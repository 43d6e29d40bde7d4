package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

/**
 * Same as DeclineOptionRowSelect: stores option as the selected reason.
 */
class DeclineOptionRadioSelect(
    private val option: String,
    private val selectedState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedState.value = option
    }
}
