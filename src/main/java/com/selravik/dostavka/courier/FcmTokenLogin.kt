package com.selravik.dostavka.courier

import com.selravik.dostavka.courier.model.CourierInfo

internal class FcmTokenLogin(
    private val activity: MainActivity,
    private val ft: String?,
    private val info: CourierInfo,
    private val code: String
) {
    /**
     * Registers the push token for this courier and code. A null ft sends nothing.
     */
    suspend operator fun invoke() {
        val ft = ft ?: return
        try {
            activity.api.fcmToken(
                mapOf(
                    "token" to ft,
                    "user_type" to "courier",
                    "user_id" to info.id.toString(),
                    "code" to code
                )
            )
        } catch (e: Exception) {
            // token registration failures are ignored
        }
    }
}
