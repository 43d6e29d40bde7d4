/*
 * Renders the age dialog's save button. A tap checks the typed age. A valid age is sent with the
 * stored code on an IO coroutine, and the result comes back on the main thread. The MutableState
 * values are shared with the dialog. While a request runs, isSending disables the button and shows
 * a spinner, and error holds the message shown to the user.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.selravik.dostavka.courier.ui.theme.Red
import com.selravik.dostavka.courier.ui.theme.White

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AgeDialogSaveButton (
    private val scope: CoroutineScope,
    private val ageText: MutableState<String>,
    private val error: MutableState<String?>,
    private val isSending: MutableState<Boolean>,
    private val activity: MainActivity,
    private val courierId: Int,
    private val onDone: () -> Unit
) {
    @Composable
    operator fun invoke() {
        Button(
                onClick = {
                    val age = ageText.value.toIntOrNull() ?: 0
                    if (age in 1..120) {
                        // This is set before the launch so the button is disabled at once, and a
                        // double tap cannot start a second request.
                        isSending.value = true
                        error.value = null
                        scope.launch(Dispatchers.IO) {
                            try {
                                // Отправляем возраст через API
                                val resp = activity.api.setAge(courierId, mapOf(
                                    "age" to age.toString(),
                                    "code" to (activity.prefs.getString("code", "") ?: "")
                                ))
                                // Both an HTTP success and success == true in the body are needed.
                                // A null body or success false counts as a failure.
                                if (resp.isSuccessful && resp.body()?.success == true) {
                                    withContext(Dispatchers.Main) { ageDialogDone(onDone) }
                                } else withContext(Dispatchers.Main) { ageDialogFailed(error) }
                            } catch (e: Exception) {
                                // Any exception, such as no connection, ends here. State is
                                // written on Main because it drives the UI.
                                withContext(Dispatchers.Main) { error.value = "Нет связи" }
                            }
                            // This runs after success, failure or an exception alike, re-enabling
                            // the button.
                            withContext(Dispatchers.Main) { isSending.value = false }
                        }
                    } else {
                        error.value = "Введите корректный возраст"
                    }
                },
                enabled = !isSending.value,
                colors = ButtonDefaults.buttonColors(containerColor = Red)
        ) {
            if (isSending.value) CircularProgressIndicator(Modifier.size(18.dp), color = White, strokeWidth = 2.dp)
            else Text("Сохранить", color = White, fontWeight = FontWeight.Bold)
        }
    }
}
