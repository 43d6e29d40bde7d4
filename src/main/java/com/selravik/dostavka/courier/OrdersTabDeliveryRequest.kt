/*
 * Wraps the delivered status call for one order as a suspend function object that returns the raw
 * Retrofit Response, using the same body map as OrdersTabDeliveryAction.
 */
package com.selravik.dostavka.courier

import retrofit2.Response

/** API call to mark order as delivered. */
private class OrdersTabDeliveryRequest(
    private val o: OrderItem,
    private val cid: Int,
    private val courierCode: String,
    private val activity: MainActivity,
) : suspend () -> Response<StatusResponse> {
    override suspend fun invoke(): Response<StatusResponse> =
        activity.api.status(o.id, mapOf("status" to "delivered", "courier_id" to cid.toString(), "code" to courierCode))
}
