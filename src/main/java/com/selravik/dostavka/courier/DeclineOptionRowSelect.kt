/*
 * Click callback that stores its fixed option string as the selected decline reason.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

class DeclineOptionRowSelect(
    private val option: String,
    private val selectedState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedState.value = option
    }
}
