/*
 * Keeps only the typed digits, capped at three, so "1a2b34" becomes "123".
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

class AgeTextChange(
    private val ageText: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        ageText.value = it.filter { c -> c.isDigit() }.take(3)
    }
}
