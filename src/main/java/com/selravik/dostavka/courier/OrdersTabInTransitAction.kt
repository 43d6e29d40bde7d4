/*
 * Sends the in_transit status for one order through MainActivity.doAction. Unlike the pickup and
 * delivery actions, it checks no photo first. The body map holds the status, the courier id as a
 * string and the courier code.
 */
package com.selravik.dostavka.courier

import android.content.Context
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

/** Transitions an order to in_transit. */
internal class OrdersTabInTransitAction(
    private val ctx: Context,
    private val activity: MainActivity,
    private val cid: Int,
    private val courierCode: String,
    private val localScope: CoroutineScope,
    private val o: OrderItem,
    private val loadingOid: MutableIntState,
    private val reload: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Nothing is checked before this call, so every invocation reaches doAction.
        MainActivity.doAction(ctx, localScope, loadingOid, reload, activity, o.id) {
            activity.api.status(o.id, mapOf("status" to "in_transit", "courier_id" to cid.toString(), "code" to courierCode))
        }
    }
}
