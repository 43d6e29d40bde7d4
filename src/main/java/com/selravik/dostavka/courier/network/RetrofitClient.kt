/*
 * Builds one shared Retrofit instance over an OkHttp client and a Gson converter when the object
 * is first accessed, and exposes the two API interfaces created from it.
 */
package com.selravik.dostavka.courier.network

import android.util.Log
import java.util.concurrent.TimeUnit
import com.selravik.dostavka.courier.CourierApi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private const val BASE_URL = "https://courier-backend.example/"

    private val loggingInterceptor = HttpLoggingInterceptor { msg ->
        Log.d("PREMIUM_API", msg)
    }.apply {
        // Level NONE keeps the logger silent, so Log.d is never reached until this level is
        // raised.
        level = HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Connect, read and write each wait up to 30 seconds before failing.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(serverUrl(BASE_URL))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val apiService: ApiService = retrofit.create(ApiService::class.java)
    val courierApi: CourierApi = retrofit.create(CourierApi::class.java)
}
