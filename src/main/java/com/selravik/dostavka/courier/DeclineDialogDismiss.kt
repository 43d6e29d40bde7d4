/*
 * A function object that forwards each invocation to the wrapped callback.
 */
package com.selravik.dostavka.courier

class DeclineDialogDismiss(private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() = onDismiss()
}
