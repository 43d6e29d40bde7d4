/*
 * Runs one order action off the main thread and routes its result back to the UI. It awaits
 * `block`'s response and treats it as success only when the HTTP status succeeded and the body
 * reports success. Every path, including a thrown exception, switches to Dispatchers.Main and
 * resets `loadingOid` to 0 before calling `reload` or showing the error.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

// Общая обёртка для действий на вкладке: делает запрос, при успехе
// перезагружает список, при ошибке снимает состояние loading и показывает сообщение.
internal suspend fun ordersTabDoAction(
    block: suspend () -> Response<StatusResponse>,
    reload: () -> Unit,
    loadingOid: MutableIntState,
    activity: MainActivity
) {
    try {
        val r = block()
        if (r.isSuccessful && r.body()?.success == true) {
            withContext(Dispatchers.Main) {
                loadingOid.intValue = 0
                reload()
            }
        } else {
            // The error field is used first and the message field if the error is empty. For
            // example, error "" and message "Заказ занят" shows "Заказ занят". A null body (which
            // Retrofit returns for non-2xx responses) or two empty fields gives the generic
            // fallback.
            val err = r.body()?.let {
                it.error.ifEmpty { it.message }
            }?.ifEmpty { "Ошибка, попробуйте ещё раз" } ?: "Ошибка, попробуйте ещё раз"
            withContext(Dispatchers.Main) {
                loadingOid.intValue = 0
                activity.err(err)
            }
        }
    } catch (e: Exception) {
        // Network or parsing failures raised by `block` end here with the generic message.
        withContext(Dispatchers.Main) {
            loadingOid.intValue = 0
            activity.err("Ошибка, попробуйте ещё раз")
        }
    }
}
