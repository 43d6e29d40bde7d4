/*
 * Runs the same delivered flow as OrdersTabDeliveryAction. It shows a toast when there is no
 * delivery photo; otherwise it sends the delivered status, the courier id and the courier code
 * through MainActivity.doAction.
 */
package com.selravik.dostavka.courier

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

/** Marks an order as delivered. Requires a delivery photo. */
internal class OrdersTabDeliveryRetryAction(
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
        // An empty delivery_photo blocks the retry as well, so a retry never skips the photo
        // requirement.
        if (o.delivery_photo.isEmpty()) {
            Toast.makeText(ctx, "Сначала сделайте фото сдачи", Toast.LENGTH_SHORT).show()
        } else {
            // The lambda is only passed to doAction and not called here, so the timing of the
            // network call is left to doAction.
            MainActivity.doAction(ctx, localScope, loadingOid, reload, activity, o.id) {
                activity.api.status(o.id, mapOf("status" to "delivered", "courier_id" to cid.toString(), "code" to courierCode))
            }
        }
    }
}
