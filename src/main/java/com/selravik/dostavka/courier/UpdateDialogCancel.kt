/*
 * Wraps dismiss(activity, versionCode, onDismiss) as a callback that takes no arguments.
 */
package com.selravik.dostavka.courier

internal class UpdateDialogCancel(
    private val activity: MainActivity,
    private val versionCode: Int,
    private val onDismiss: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        dismiss(activity, versionCode, onDismiss)
    }
}
