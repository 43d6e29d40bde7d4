/*
 * Callback that hides the passport by setting the shared showPassport flag false.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

class HidePassport(
    private val showPassport: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPassport.value = false
    }
}
