/*
 * Supplies two dialog callbacks: one forwards dismissal only when neither the download flag nor
 * the install flag is set, and the other only sets the dialog's visibility flag to false.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

// Ignores dismiss requests while a download or an install is running.
internal class UpdateDialogDismiss(
    private val onDismiss: () -> Unit,
    private val downloading: MutableState<Boolean>,
    private val installing: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        if (!downloading.value && !installing.value) onDismiss()
    }
}

internal class UpdateDialogHide(
    private val showUpdateDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showUpdateDialog.value = false
    }
}
