/*
 * Sets the shared buyout order id back to 0, undoing the id stored by OrdersTabBuyoutAction.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState

/** Clears [buyoutOid]. */
internal class OrdersTabBuyoutReset(
    private val buyoutOid: MutableIntState,
) : () -> Unit {
    override fun invoke() { buyoutOid.intValue = 0 }
}
