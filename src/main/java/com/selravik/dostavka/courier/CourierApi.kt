/*
 * Declares the Retrofit endpoints the courier app calls, covering courier orders and their
 * actions, account data, location and push registration, plus client order placement. Every method
 * suspends and returns a Retrofit Response, so HTTP error statuses reach callers as unsuccessful
 * Responses, not exceptions. Callers must check the status and a possibly null body themselves,
 * while network failures still throw.
 */
package com.selravik.dostavka.courier

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CourierApi {

    /**
     * Here the courier id goes in the query string, whereas my, history, fines, stats and profile
     * put it in the path.
     */
    @GET("courier/orders")
    suspend fun orders(
        @Query("courier_id") id: Int,
        @Query("code") code: String = ""
    ): Response<OrdersResponse>

    /**
     * Order actions post a string map as the JSON body, with the order id in the path.
     */
    @POST("courier/order/{id}/accept")
    suspend fun accept(
        @Path("id") id: Int,
        @Body body: Map<String, String>
    ): Response<StatusResponse>

    @POST("courier/order/{id}/status")
    suspend fun status(
        @Path("id") id: Int,
        @Body body: Map<String, String>
    ): Response<StatusResponse>

    @GET("courier/my-orders/{id}")
    suspend fun my(
        @Path("id") id: Int,
        @Query("code") code: String = ""
    ): Response<OrdersResponse>

    @POST("courier/order/{id}/decline")
    suspend fun decline(
        @Path("id") id: Int,
        @Body body: Map<String, String>
    ): Response<StatusResponse>

    @POST("courier/order/{id}/buyout")
    suspend fun buyout(
        @Path("id") id: Int,
        @Body body: Map<String, String>
    ): Response<StatusResponse>

    @GET("courier/history/{id}")
    suspend fun history(
        @Path("id") id: Int,
        @Query("code") code: String = ""
    ): Response<OrdersResponse>

    @GET("courier/fines/{id}")
    suspend fun fines(
        @Path("id") id: Int,
        @Query("code") code: String = ""
    ): Response<FinesResponse>

    @GET("courier/stats/{id}")
    suspend fun stats(
        @Path("id") id: Int,
        @Query("code") code: String = ""
    ): Response<StatsResponse>

    @GET("courier/profile/{id}")
    suspend fun profile(
        @Path("id") id: Int,
        @Query("code") code: String = ""
    ): Response<ProfileResponse>

    /**
     * Yields a plain map of string keys to integers instead of a typed response class.
     */
    @GET("site/night")
    suspend fun nightSettings(): Response<Map<String, Int>>

    /**
     * JvmSuppressWildcards keeps the Java signature as Map<String, Object> instead of a wildcard
     * value type, which Retrofit would reject as a body parameter.
     */
    @POST("courier/gps")
    suspend fun gps(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<StatusResponse>

    /**
     * Updates one stop within an order: oid selects the order, idx the stop.
     */
    @POST("courier/stop/{id}/{idx}")
    suspend fun stopStatus(
        @Path("id") oid: Int,
        @Path("idx") idx: Int,
        @Body body: Map<String, String>
    ): Response<StatusResponse>

    @POST("fcm/token")
    suspend fun fcmToken(@Body body: Map<String, String>): Response<StatusResponse>

    /**
     * Preview and create share the same body shape and response type.
     */
    @POST("client/order/preview")
    suspend fun previewOrder(@Body body: Map<String, String>): Response<CreateOrderResponse>

    @POST("client/order")
    suspend fun createOrder(@Body body: Map<String, String>): Response<CreateOrderResponse>

    /**
     * Takes no id and expects a bare JSON array in the response.
     */
    @GET("courier/perks")
    suspend fun perks(): Response<List<PerkItem>>
    @GET("courier/tariffs")
    suspend fun tariffsList(): Response<List<TariffInfo>>
    @POST("courier/profile/{id}/age")
    suspend fun setAge(@Path("id") id: Int, @Body body: Map<String, String>): Response<StatusResponse>

}
