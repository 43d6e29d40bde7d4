/*
 * Wraps a callback as a function object that simply calls it when invoked.
 */
package com.selravik.dostavka.courier

class StopDetailDialogDismiss(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() = onDismiss()
}
