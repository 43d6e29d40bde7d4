/*
 * Wraps a dismiss callback as a function object that simply calls it.
 */
package com.selravik.dostavka.courier

internal class CreateOrderDismissAction(
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismiss()
    }
}
