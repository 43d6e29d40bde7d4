/*
 * Confirms pickup at one stop of an order: without a photo it shows a toast, otherwise it sends a
 * picked_up status with courier id and code off the main thread, then reloads on success or
 * reports an error.
 */
package com.selravik.dostavka.courier

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StopPhotoCheck(
  private val stop: StopItem,
  private val context: Context,
  private val activity: MainActivity,
  private val order: OrderItem,
  private val i: Int,
  private val cid: Int,
  private val code: String,
  private val reload: () -> Unit
) : () -> Unit {
  override fun invoke() {
    // An empty photo value stops here with a toast, so no request is sent.
    if (stop.photo.isEmpty()) {
      Toast.makeText(
        context,
        "Сначала сделайте фото получения",
        Toast.LENGTH_SHORT
      ).show()
      return
    }
    activity.scope.launch(Dispatchers.IO) {
      try {
        val r = activity.api.stopStatus(
          order.id,
          i, mapOf(
            "status" to "picked_up",
            "courier_id" to cid.toString(),
            "code" to code
          )
        )
        // Results are handled back on Main, so the callbacks run on the UI thread.
        withContext(Dispatchers.Main) {
          val body = r.body()
          if (r.isSuccessful && body?.success == true) {
            reload()
          } else {
            // An empty error falls back to the message; a missing error uses the generic text
            activity.err(body?.error?.let { e -> e.ifEmpty { body.message ?: "Ошибка" } } ?: "Ошибка")
          }
        }
      } catch (e: Exception) {
        withContext(Dispatchers.Main) { activity.err("Ошибка, попробуйте ещё раз") }
      }
    }
  }
}
