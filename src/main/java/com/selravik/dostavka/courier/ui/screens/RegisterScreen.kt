/*
 * Renders a courier application form in Compose, keeping each field's text, the chosen transport
 * key, a loading flag and dialog state in remembered state. On submit it checks that
 * MainActivity.fcmToken is set and that the required fields are filled in, then sends an
 * ApplicationRequest through RetrofitClient.apiService in a coroutine. The outcome only changes
 * state. A success flag opens a confirmation dialog that clears the text fields, while
 * errTitle/errMsg open an error dialog. While the request runs, loading disables the button and
 * replaces its label with a spinner.
 */
package com.selravik.dostavka.courier.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selravik.dostavka.courier.MainActivity
import com.selravik.dostavka.courier.model.ApplicationRequest
import com.selravik.dostavka.courier.network.RetrofitClient
import com.selravik.dostavka.courier.ui.theme.black
import com.selravik.dostavka.courier.ui.theme.black2
import com.selravik.dostavka.courier.ui.theme.border
import com.selravik.dostavka.courier.ui.theme.dim
import com.selravik.dostavka.courier.ui.theme.muted
import com.selravik.dostavka.courier.ui.theme.red
import com.selravik.dostavka.courier.ui.theme.redDark
import com.selravik.dostavka.courier.ui.theme.white
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen() {
    val scope = rememberCoroutineScope()
    var first by remember { mutableStateOf("") }
    var last  by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var age   by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    // Holds a key from transportOptions, not the visible label; this key is sent as vehicle, so
    // the default must match one of the option keys.
    var transport by remember { mutableStateOf("foot") }
    var about by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    // A non-null errTitle is what opens the error dialog; errMsg only supplies its body text and
    // may be null.
    var errTitle by remember { mutableStateOf<String?>(null) }
    var errMsg   by remember { mutableStateOf<String?>(null) }
    var success  by remember { mutableStateOf(false) }
    var transportMenuOpen by remember { mutableStateOf(false) }

    // Each pair is the key sent to the server and the label shown in the field and menu.
    val transportOptions = listOf("foot" to "🚶 Пеший","bike" to "🚲 Вело","car" to "🚗 Авто","truck" to "🚛 Грузовой")

    // Both the dismiss and confirm paths clear title and message together, so a later error never
    // shows a stale message; errTitle!! relies on this enclosing null check.
    if (errTitle != null) {
        AlertDialog(onDismissRequest = { errTitle = null; errMsg = null },
            confirmButton  = { TextButton(onClick = { errTitle = null; errMsg = null }) { Text("Понятно", color = red) } },
            title = { Text(errTitle!!, color = white, fontWeight = FontWeight.Bold) },
            text  = { Text(errMsg ?: "", color = dim, fontSize = 14.sp) },
            containerColor = black2
        )
    }

    if (success) {
        // Tapping outside only hides the dialog and keeps the entries, while the confirm button
        // also clears every text field; transport keeps its last choice in both cases.
        AlertDialog(onDismissRequest = { success = false },
            confirmButton  = {
                TextButton(onClick = { success = false; first=""; last=""; phone=""; age=""; email=""; about="" }) {
                    Text("Отлично!", color = red, fontWeight = FontWeight.Bold)
                }
            },
            title = { Text("Заявка отправлена!", color = white, fontWeight = FontWeight.Bold) },
            text  = { Text("Мы рассмотрим заявку и свяжемся с тобой. Обычно это занимает 1-2 дня.", color = dim, fontSize = 14.sp) },
            containerColor = black2
        )
    }

    // imePadding pads the content by the keyboard height, so lower fields can be scrolled above
    // the keyboard.
    Column(Modifier.fillMaxSize().background(black).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).imePadding()) {
        Spacer(Modifier.height(24.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(20.dp).background(red, RoundedCornerShape(2.dp)))
            Spacer(Modifier.width(8.dp))
            Text("PREMIUM", color = white, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 3.sp)
        }
        Spacer(Modifier.height(28.dp))
        Text("Стать курьером", color = white, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(8.dp))
        Text("Заполни анкету — проверим и откроем доступ", color = dim, fontSize = 14.sp)
        Spacer(Modifier.height(28.dp))

        OutlinedTextField(first, { first = it }, Modifier.fillMaxWidth(), label = { Text("Имя *") },
            singleLine = true, colors = fColors())
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(last, { last = it }, Modifier.fillMaxWidth(), label = { Text("Фамилия *") },
            singleLine = true, colors = fColors())
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Телефон *") },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), colors = fColors())
        Spacer(Modifier.height(12.dp))

        // Both fields take weight 1f, so they split the row width equally after the 12dp gap.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            OutlinedTextField(age, { age = it }, Modifier.weight(1f), label = { Text("Возраст *") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), colors = fColors())
            OutlinedTextField(email, { email = it }, Modifier.weight(1f), label = { Text("Email") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), colors = fColors())
        }
        Spacer(Modifier.height(12.dp))

        Text("Транспорт *", color = white, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Box {
            // Shows the label for the stored key, falling back to "Выбери" if the key is not in
            // the list. The value callback does nothing and the field is read-only, so only the ▼
            // trailing text opens the menu; tapping the field body does not.
            OutlinedTextField(transportOptions.firstOrNull{it.first == transport}?.second ?: "Выбери", {},
                Modifier.fillMaxWidth(), readOnly = true, singleLine = true,
                trailingIcon = {
                    Text("▼", modifier = Modifier.clickable { transportMenuOpen = true }, color = dim, fontSize = 11.sp)
                },
                colors = fColors())
            DropdownMenu(expanded = transportMenuOpen, onDismissRequest = { transportMenuOpen = false }) {
                // Picking an item stores its key, not its label, and closes the menu.
                transportOptions.forEach { (k, s) -> DropdownMenuItem(text = { Text(s) }, onClick = { transport = k; transportMenuOpen = false }) }
            }
        }
        Spacer(Modifier.height(12.dp))

        OutlinedTextField(about, { about = it }, Modifier.fillMaxWidth(), label = { Text("О себе") },
            singleLine = false, maxLines = 3, minLines = 2, colors = fColors())
        Spacer(Modifier.height(24.dp))

        Button(
            onClick = {
                val token = MainActivity.fcmToken
                if (token == null) {
                    // The token check runs before validation and returns early, so no request is
                    // built while the token is null.
                    errTitle = "Подождите"
                    errMsg   = "Приложение инициализируется. Попробуйте через пару секунд."
                    return@Button
                }
                if (first.isBlank() || last.isBlank() || phone.isBlank() || age.isBlank()) {
                    // Only name, surname, phone and age are required; email and about may be
                    // blank. The next condition is the exact inverse, so exactly one of the two
                    // branches runs.
                    errTitle = "Не все поля"; errMsg = "Имя, фамилия, телефон и возраст обязательны."
                }
                if (first.isNotBlank() && last.isNotBlank() && phone.isNotBlank() && age.isNotBlank())
                {
                    // Set before launching so the button becomes disabled on the next
                    // recomposition, which blocks a second tap while the request is in flight.
                    loading = true
                    scope.launch {
                        // The finally block resets loading on success, on server error and on
                        // exception alike, so the button is always re-enabled.
                        try {
                            // Text fields are trimmed, but age is parsed as typed: "25" gives 25,
                            // while "25 лет" or " 25" give 0. The token is read again here and
                            // replaced by an empty string if it became null after the earlier
                            // check.
                            val resp = RetrofitClient.apiService.submitApplication(
                                ApplicationRequest(
                                    firstName = first.trim(), lastName = last.trim(),
                                    phone = phone.trim(), age = age.toIntOrNull() ?: 0,
                                    email = email.trim(), vehicle = transport,
                                    about = about.trim(), fcmToken = MainActivity.fcmToken ?: ""
                                )
                            )
                            // Success needs both an HTTP 2xx status and a body whose success is
                            // true. A 2xx reply with success false still goes to the error branch.
                            if (resp.isSuccessful && resp.body()?.success == true)
                                success = true
                            else {
                                errTitle = "Ошибка"
                                // Uses the server's error text when the body carries one; if the
                                // body or its error is missing, it falls back to "Сервер
                                // недоступен".
                                errMsg = resp.body()?.error ?: "Сервер недоступен"
                            }
                        } catch (e: Exception) {
                            // Any exception thrown by the call, such as a failed connection, is
                            // shown as a connection error with its localized message, or "Проверь
                            // интернет" when the message is null.
                            errTitle = "Нет связи"; errMsg = e.localizedMessage ?: "Проверь интернет"
                        } finally { loading = false }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = !loading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = red, disabledContainerColor = redDark)
        ) {
            // The spinner replaces the label for as long as loading is true, so the button keeps
            // its 52dp height.
            if (loading) CircularProgressIndicator(Modifier.size(22.dp), color = white, strokeWidth = 2.dp)
            else Text("Отправить анкету", color = white, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }

        Spacer(Modifier.height(12.dp))
        Text(
            "Нажимая кнопку, ты соглашаешься на обработку данных.\nПосле проверки мы свяжемся с тобой.",
            modifier = Modifier.fillMaxWidth(), color = muted, fontSize = 11.sp, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(40.dp))
    }
}

@Composable
private fun fColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = white, unfocusedTextColor = white,
    focusedContainerColor = black2, unfocusedContainerColor = black2,
    cursorColor = red, focusedBorderColor = red, unfocusedBorderColor = border,
    focusedLabelColor = red, unfocusedLabelColor = dim
)
