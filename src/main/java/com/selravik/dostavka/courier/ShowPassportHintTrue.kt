/*
 * A callback that sets the shared passport hint state to true, the counterpart of
 * HidePassportHint.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class ShowPassportHintTrue(
    private val showPassportHintState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPassportHintState.value = true
    }
}
