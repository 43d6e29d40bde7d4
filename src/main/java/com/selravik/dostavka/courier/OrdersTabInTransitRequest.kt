/*
 * Wraps the in_transit status call for one order as a suspend function object that returns the raw
 * Retrofit Response, built from the same fields as OrdersTabInTransitAction.
 */
package com.selravik.dostavka.courier

import retrofit2.Response

/** API call to transition order to in_transit. */
private class OrdersTabInTransitRequest(
    private val o: OrderItem,
    private val cid: Int,
    private val courierCode: String,
    private val activity: MainActivity,
) : suspend () -> Response<StatusResponse> {
    override suspend fun invoke(): Response<StatusResponse> =
        activity.api.status(o.id, mapOf("status" to "in_transit", "courier_id" to cid.toString(), "code" to courierCode))
}
