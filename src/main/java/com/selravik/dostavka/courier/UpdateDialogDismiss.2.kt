package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

internal class UpdateDialogDismiss(
    private val showUpdateDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Only hides the update dialog. No other state is touched.
     */
    override fun invoke() {
        showUpdateDialog.value = false
    }
}
