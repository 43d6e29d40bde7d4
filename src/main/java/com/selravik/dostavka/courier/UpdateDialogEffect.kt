/*
 * Serves as a DisposableEffect body. On entry it gives InstallReceiver a new
 * UpdateDialogInstallResult, built from the dialog's installing, error and settings state together
 * with the dismiss arguments. It then returns an UpdateDialogOnDispose object for cleanup.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

// Routes install results from InstallReceiver to the dialog while it is shown.
internal class UpdateDialogEffect(
    private val installing: MutableState<Boolean>,
    private val activity: MainActivity,
    private val versionCode: Int,
    private val onDismiss: () -> Unit,
    private val errorMsg: MutableState<String>,
    private val needSettings: MutableState<Boolean>
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        InstallReceiver.setOnResult(
            UpdateDialogInstallResult(installing, activity, versionCode, onDismiss, errorMsg, needSettings)
        )
        // Compose calls this result's dispose when the effect leaves composition or restarts.
        return UpdateDialogOnDispose()
    }
}
