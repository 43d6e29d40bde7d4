/*
 * Renders the create-order dialog's confirm button and runs its click logic against dialog state
 * held in MutableState objects owned by the caller. A click either closes a dialog whose order was
 * already created, or checks the addresses and client phone, then builds a form map from the
 * states and sends it through activity.api.createOrder on Dispatchers.IO. The result or error is
 * handed back on the main thread. isLoadingState disables the button until the request finishes.
 * The button label is chosen from the same loading and created states.
 */
package com.selravik.dostavka.courier

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.selravik.dostavka.courier.ui.theme.dim
import com.selravik.dostavka.courier.ui.theme.green
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CreateOrderDialogActions(
    private val onDismiss: () -> Unit,
    private val reload: () -> Unit,
    private val ctx: Context,
    private val scope: CoroutineScope,
    private val createdInfoState: MutableState<CreateOrderResponse?>,
    private val fromState: MutableState<String>,
    private val toState: MutableState<String>,
    private val clientPhoneState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val activity: MainActivity,
    private val selectedPerksState: MutableState<List<String>>,
    private val fLatState: MutableState<Double>,
    private val fLngState: MutableState<Double>,
    private val tLatState: MutableState<Double>,
    private val tLngState: MutableState<Double>,
    private val descState: MutableState<String>,
    private val clientNameState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = {
            if (createdInfoState.value != null) {
                // Once createdInfoState holds a response, the button acts as close: it dismisses
                // and reloads instead of creating a second order.
                onDismiss()
                reload()
                return@TextButton
            }

            if (fromState.value.isBlank() || toState.value.isBlank()) {
                Toast.makeText(ctx, "Укажите адреса", Toast.LENGTH_SHORT).show()
                return@TextButton
            }
            if (!ruPhoneValid(clientPhoneState)) {
                Toast.makeText(ctx, "Укажите корректный номер телефона клиента", Toast.LENGTH_SHORT).show()
                return@TextButton
            }
            isLoadingState.value = true
            scope.launch(Dispatchers.IO) {
                try {
                    // Perks are sent as a JSON array encoded in a string field
                    val selectedPerksJson = run {
                        val perks = selectedPerksState.value
                        if (perks.isEmpty()) {
                            "[]"
                        } else {
                            "[\"" + perks.joinToString("\",\"") + "\"]"
                        }
                    }
                    // Empty description and name fall back to fixed defaults; whitespace-only
                    // values are sent as they are, since ifEmpty is used rather than ifBlank.
                    val descToSend = descState.value.ifEmpty { "доставка" }
                    val nameToSend = clientNameState.value.ifEmpty { "клиент" }
                    // A missing saved code is sent as an empty string in courier_code.
                    val codeSaved = activity.prefs.getString("code", "")
                    val body = buildMap {
                        put("from", fromState.value)
                        put("to", toState.value)
                        // Coordinates are sent in their Double toString form, so 55.75 becomes
                        // "55.75".
                        put("from_lat", fLatState.value.toString())
                        put("from_lng", fLngState.value.toString())
                        put("to_lat", tLatState.value.toString())
                        put("to_lng", tLngState.value.toString())
                        put("description", descToSend)
                        put("name", nameToSend)
                        put("phone", clientPhoneState.value)
                        put("perks", selectedPerksJson)
                        put("courier_id", MainActivity.globalId.toString())
                        put("courier_code", codeSaved ?: "")
                    }
                    val resp = activity.api.createOrder(body)
                    withContext(Dispatchers.Main) {
                        // Result handling runs on the main thread because it receives Compose
                        // state and a Context for UI work.
                        showCreateOrderResult(resp, reload, ctx, createdInfoState)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        showCreateOrderError(ctx)
                    }
                }
                // Runs after both the success and the error branch, so the loading flag is cleared
                // whether or not createOrder threw.
                withContext(Dispatchers.Main) {
                    isLoadingState.value = false
                }
            }
        }, enabled = !isLoadingState.value) {
            Text(
                when {
                    // Loading takes precedence over the created state when the label is chosen.
                    isLoadingState.value -> "Создание..."
                    createdInfoState.value != null -> "Закрыть"
                    else -> "Создать"
                },
                color = if (isLoadingState.value) dim else green,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
