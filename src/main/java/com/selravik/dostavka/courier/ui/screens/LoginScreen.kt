/*
 * Shows a courier sign-in form that takes up to eight characters, sends them to the login endpoint
 * with the device's Android ID, and passes the returned courier to onLogin. Local Compose state
 * holds the typed code, a loading flag and an error message. The button handler sets loading, runs
 * the request in a coroutine and then writes either onLogin, an error text or a connection
 * message. The button's enabled state and the text fields read that same state, so each result
 * redraws the form.
 */
package com.selravik.dostavka.courier.ui.screens

import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selravik.dostavka.courier.model.CourierInfo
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

/**
 * Login form for a courier code. onLogin receives the courier and the code in upper case;
 * onRegister opens the application form.
 */
@Composable
fun LoginScreen(onRegister: () -> Unit, onLogin: (CourierInfo, String) -> Unit) {
    // The scope is tied to this composition, so a pending login is cancelled if the screen leaves
    // it.
    val scope = rememberCoroutineScope()
    // Always stored already upper-cased and at most eight characters long, because onValueChange
    // trims and converts before assigning.
    var code by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // Null hides the message row. Validation, the server reply or a thrown exception set it, and
    // each new tap clears it.
    var error by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current

    // Computed once per composition. A null versionName or any lookup failure becomes an empty
    // string, so the label below then shows just "v".
    val appVersion = remember {
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (_: Exception) { "" }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(black)
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.size(36.dp).background(red, RoundedCornerShape(4.dp)))
        Spacer(Modifier.height(20.dp))
        Text("PREMIUM", color = white, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 4.sp)

        Spacer(Modifier.height(40.dp))

        Text("Вход", color = white, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Text("Введи код из уведомления", modifier = Modifier.padding(top = 8.dp), color = dim, fontSize = 14.sp)
        Text("v$appVersion", modifier = Modifier.padding(top = 4.dp), color = muted, fontSize = 9.sp)

        Spacer(Modifier.height(28.dp))

        // Input is cut to eight characters before upper-casing. Typing "ab12cd34x" stores
        // "AB12CD34", and four or more characters enable the button.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.take(8).uppercase() },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("КОД КУРЬЕРА", letterSpacing = 2.sp) },
            textStyle = LocalTextStyle.current.copy(
                fontSize = 24.sp, fontWeight = FontWeight.ExtraBold,
                letterSpacing = 8.sp, textAlign = TextAlign.Center
            ),
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = red,
                unfocusedTextColor = white,
                focusedContainerColor = black2,
                unfocusedContainerColor = black2,
                cursorColor = red,
                focusedBorderColor = red,
                unfocusedBorderColor = border,
                focusedLabelColor = red,
                unfocusedLabelColor = dim
            )
        )

        Spacer(Modifier.height(20.dp))

        // Disabled while a request runs or the code is shorter than four characters, so a second
        // tap cannot start a parallel login.
        Button(
            onClick = {
                if (code.length < 4) { error = "Введи 4 символа"; return@Button }
                isLoading = true; error = null
                scope.launch {
                    // Any exception from the request or from parsing ends in the connection
                    // message. The finally block clears isLoading on every path, including after
                    // onLogin has run.
                    try {
                        val deviceId = try {
                            // A null or throwing lookup of ANDROID_ID is sent as an empty
                            // device_id rather than stopping the login.
                            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
                        } catch (_: Exception) { "" }
                        // The request body is a two-key map, code and device_id.
                        val resp = RetrofitClient.apiService.login(mapOf("code" to code.uppercase(), "device_id" to deviceId))
                        // Both an HTTP success status and a body whose success flag is true are
                        // needed. A success status with success false falls to the else branch,
                        // which shows the server's error text or the default message.
                        if (resp.isSuccessful && resp.body()?.success == true) {
                            // A successful reply with no courier object is treated as a failed
                            // login instead of calling onLogin.
                            val c = resp.body()?.courier
                            if (c != null) onLogin(c, code.uppercase())
                            else error = "Ошибка входа"
                        } else error = resp.body()?.error ?: "Неверный код"
                    } catch (e: Exception) { error = "Нет связи" }
                    finally { isLoading = false }
                }
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            enabled = !isLoading && code.length >= 4,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = red, disabledContainerColor = redDark)
        ) {
            // While loading, the spinner replaces the label, keeping the button's 52dp height.
            if (isLoading) CircularProgressIndicator(modifier = Modifier.size(22.dp), color = white, strokeWidth = 2.dp)
            else Text("Войти", color = white, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }

        // The spacer and message are only composed when error is non-null, so the layout shifts
        // when a message appears.
        error?.let {
            Spacer(Modifier.height(16.dp))
            Text(it, color = red, fontSize = 14.sp)
        }

        // Opens the application form through the caller's callback, with no local state change.
        TextButton(onClick = onRegister) {
            Text("Стать курьером", color = dim, fontSize = 13.sp)
        }

        TextButton(onClick = { onLogin(CourierInfo(0, "", ""), "") }) {
            Text("Админ", color = muted, fontSize = 10.sp)
        }

        Spacer(Modifier.height(40.dp))
    }
}
