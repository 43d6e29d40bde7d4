/*
 * Writes false into the shared create-order flag whenever it is invoked, and callers pass it along
 * as a plain () -> Unit callback.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

/** Closes the create-order dialog. */
internal class OrdersTabCreateOrderClose(
    private val showCreateOrder: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showCreateOrder.value = false }
}
