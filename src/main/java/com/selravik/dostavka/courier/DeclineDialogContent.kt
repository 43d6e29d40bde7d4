/*
 * Confirm button of the decline dialog that works out the reason and sends it to the server. On
 * tap it uses selectedState, or the trimmed customState when "Другое" is selected, and rejects a
 * blank result with a toast. A valid reason closes the dialog first. It then calls
 * activity.api.decline on the IO dispatcher inside dialogScope and switches to Main for error
 * messages and the final reload.
 */
package com.selravik.dostavka.courier

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeclineDialogContent(
    private val ctx: Context,
    /** Закрытие диалога */
    private val onDismiss: () -> Unit,
    private val dialogScope: CoroutineScope,
    private val selectedState: MutableState<String>,
    private val customState: MutableState<String>,
    private val activity: MainActivity,
    private val oid: Int,
    private val reload: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                val reason = if (selectedState.value == "Другое")
                    customState.value.trim()
                else
                    selectedState.value
                if (reason.isNotBlank()) {
                    // The dialog is dismissed before the request starts, so it closes without
                    // waiting for the network.
                    onDismiss()
                    dialogScope.launch(Dispatchers.IO) {
                        try {
                            val r = activity.api.decline(
                                oid,
                                mapOf(
                                    "reason" to reason,
                                    "courier_id" to MainActivity.globalId.toString(),
                                    "code" to (
                                        activity.prefs
                                            .getString("code", "") ?: ""
                                        )
                                )
                            )
                            // An HTTP success alone is not enough: a missing body, or a success
                            // value other than true, also shows the error.
                            if (!r.isSuccessful || r.body()?.success != true) withContext(Dispatchers.Main) { activity.err("Ошибка, попробуйте ещё раз") }
                        } catch (e: Exception) {
                            // A failed request shows an error; the list is reloaded either way
                            withContext(Dispatchers.Main) { activity.err("Ошибка, попробуйте ещё раз") }
                        }
                        withContext(Dispatchers.Main) { reload() }
                    }
                } else {
                    // The dialog stays open here because onDismiss is not called; for example,
                    // "Другое" with custom text "  " trims to empty and lands here.
                    Toast.makeText(ctx, "Выберите или напишите причину", Toast.LENGTH_SHORT).show()
                }
            },
            content = DeclineConfirmLabel.content
        )
    }
}
