/*
 * Sets the shared decline order id back to 0, undoing the id stored by OrdersTabDeclineAction.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState

/** Clears [declineOid]. */
internal class OrdersTabDeclineReset(
    private val declineOid: MutableIntState,
) : () -> Unit {
    override fun invoke() { declineOid.intValue = 0 }
}
