/*
 * A callback that sets the shared passport hint state to false.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class HidePassportHint(
    private val showPassportHintState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPassportHintState.value = false
    }
}
