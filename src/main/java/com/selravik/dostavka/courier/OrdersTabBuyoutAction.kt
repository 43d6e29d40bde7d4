package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState

/** Opens the buyout dialog for [o]. */
internal class OrdersTabBuyoutAction(
    private val o: OrderItem,
    private val buyoutOid: MutableIntState,
) : () -> Unit {
    /**
     * Setting the order id here is what opens the buyout dialog.
     */
    override fun invoke() { buyoutOid.intValue = o.id }
}
