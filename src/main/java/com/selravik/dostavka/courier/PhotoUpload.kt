package com.selravik.dostavka.courier

import com.selravik.dostavka.courier.network.serverUrl
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class PhotoUpload(private val file: File, private val photoType: String, private val activity: MainActivity, private val oid: Int) {
    fun run() {
        try {
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull()))
                .addFormDataPart("type", photoType).addFormDataPart("courier_id", MainActivity.globalId.toString())
                .addFormDataPart("code", activity.prefs.getString("code", "") ?: "").build()
            // execute blocks until the server replies, so run must be called off the main thread.
            val ok = OkHttpClient().newCall(Request.Builder().url(serverUrl("https://shipment-service.example/courier/order/$oid/photo")).post(body).build()).execute().use { it.isSuccessful }
            // Reached only if execute returns without throwing; an exception or an error status
            // skips the delete and the reload flag, so the photo stays on disk.
            if (ok) { file.delete(); MainActivity.needsPhotoReload = true }
        } catch (e: Exception) {}
    }
}
