/*
 * Puts the order id into the shared decline state, which opens the decline dialog, or shows a
 * toast instead when the administrator permissions forbid declining.
 */
package com.selravik.dostavka.courier

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState

/** Opens the decline dialog for [o] unless the administrator forbids declining. */
internal class OrdersTabDeclineAction(
    private val ctx: Context,
    private val o: OrderItem,
    private val declineOid: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Only an explicit false blocks; null permissions or true both let the id through.
        if (MainActivity.permissions?.canDecline == false) {
            Toast.makeText(ctx, "Администратор запретил отклонять заказы", Toast.LENGTH_SHORT).show()
        } else {
            declineOid.intValue = o.id
        }
    }
}
