/*
 * Moves one order to the in_delivery status through MainActivity.doAction, but only once a pickup
 * photo exists; without one it just shows a toast.
 */
package com.selravik.dostavka.courier

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

/** Picks up an order. Requires a pickup photo. */
internal class OrdersTabPickupAction(
    private val o: OrderItem,
    private val ctx: Context,
    private val activity: MainActivity,
    private val cid: Int,
    private val courierCode: String,
    private val localScope: CoroutineScope,
    private val loadingOid: MutableIntState,
    private val reload: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // An empty pickup_photo stops the action here, so neither doAction nor the API is reached.
        if (o.pickup_photo.isEmpty()) {
            Toast.makeText(ctx, "Сначала сделайте фото получения", Toast.LENGTH_SHORT).show()
        } else {
            // The status value sent is in_delivery, and the courier id is converted to a string
            // because the body map holds only strings.
            MainActivity.doAction(ctx, localScope, loadingOid, reload, activity, o.id) {
                activity.api.status(o.id, mapOf("status" to "in_delivery", "courier_id" to cid.toString(), "code" to courierCode))
            }
        }
    }
}
