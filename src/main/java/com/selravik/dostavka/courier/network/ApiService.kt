/*
 * Declares the courier backend endpoints as Retrofit suspend POST calls. Each sends a JSON body
 * and returns the raw Response, so callers must check the status themselves.
 */
package com.selravik.dostavka.courier.network

import com.selravik.dostavka.courier.model.ApplicationRequest
import com.selravik.dostavka.courier.model.ApplicationResponse
import com.selravik.dostavka.courier.model.LoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("courier/apply")
    suspend fun submitApplication(
        @Body request: ApplicationRequest
    ): Response<ApplicationResponse>

    
    // Вход курьера
    @POST("courier/login")
    suspend fun login(
        @Body body: Map<String, String>
    ): Response<LoginResponse>
}
