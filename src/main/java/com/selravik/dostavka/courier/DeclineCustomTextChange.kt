/*
 * Compose text-change callback that writes each edited string into customState.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

class DeclineCustomTextChange(
    private val customState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        customState.value = it
    }
}
