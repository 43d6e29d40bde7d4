/*
 * Renders the body of the update dialog from states that the caller owns: a version header, then
 * exactly one status block chosen by which flags are set. It reads downloading, progress,
 * installing, downloaded, needSettings and errorMsg through .value during composition, so Compose
 * redraws it whenever the code driving the download or install changes any of them. The progress
 * bar gets an UpdateDialogProgress wrapper instead of a number, so the bar reads the fraction
 * itself.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selravik.dostavka.courier.ui.theme.black
import com.selravik.dostavka.courier.ui.theme.dim
import com.selravik.dostavka.courier.ui.theme.green
import com.selravik.dostavka.courier.ui.theme.muted
import com.selravik.dostavka.courier.ui.theme.red
import com.selravik.dostavka.courier.ui.theme.yellow

/**
 * These states are only read here and nothing writes back, so every change, and with it every
 * recomposition, comes from the code that owns them.
 */
class UpdateDialogText(  private val version: String,  private val downloading: MutableState<Boolean>,  private val progress: MutableFloatState,  private val installing: MutableState<Boolean>,  private val downloaded: MutableState<Boolean>,  private val needSettings: MutableState<Boolean>,  private val errorMsg: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // Top and Start keep the header and the status block stacked and left-aligned.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Номер версии
            Text(
                "Версия $version",
                color = green,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))

            // Branch order sets priority. Downloading beats installing, which beats the downloaded
            // states, which beat an error. Only the first true branch renders.
            when {
                // progress is a fraction. The label multiplies it by 100 and truncates with toInt,
                // so 0.457 shows "45%" and 0.999 still shows "99%".
                downloading.value -> {
                    // Идёт загрузка
                    Text(
                        "Загрузка... ${(progress.value * 100).toInt()}%",
                        color = dim,
                        fontSize = 13.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    // The indicator gets a () -> Float instead of a value fixed at this
                    // composition, so it reads the current fraction from the same state as the
                    // label above.
                    LinearProgressIndicator(
                        progress = UpdateDialogProgress(progress),
                        modifier = Modifier.fillMaxWidth(),
                        color = red,
                        trackColor = black
                    )
                }

                // Reached only when downloading is false, so a download flag left set would hide
                // this block.
                installing.value -> {
                    // Установщик открыт — ждём результата
                    Text(
                        "⏳ Отправлено в установщик...",
                        color = dim,
                        fontSize = 13.sp
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Подтвердите установку на экране телефона.",
                        color = muted,
                        fontSize = 11.sp
                    )
                }

                // Must stay above the plain downloaded check. Otherwise that branch would always
                // match first and the permission hint would never show.
                downloaded.value && needSettings.value -> {
                    // Нужно разрешение
                    Text(
                        "🔒 Нужно разрешение на установку из этого источника",
                        color = yellow,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Нажмите «Открыть настройки» и включите «Устанавливать из неизвестных источников» для PREMIUM Курьер, затем вернитесь и нажмите «Установить».",
                        color = dim,
                        fontSize = 12.sp
                    )
                }

                // Reached when downloaded is true and needSettings is false.
                downloaded.value -> {
                    Text(
                        "✅ Загружено! Нажмите «Установить»",
                        color = green,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                // An empty string means no error. A leftover message stays hidden while
                // downloading, installing or downloaded, because earlier branches take precedence.
                errorMsg.value.isNotEmpty() -> {
                    // The stored message is shown as it is, with a fixed connection hint under it.
                    Text(
                        errorMsg.value,
                        color = red,
                        fontSize = 13.sp
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Проверьте интернет и нажмите «Повторить»",
                        color = dim,
                        fontSize = 11.sp
                    )
                }

                else -> {
                    // Idle state: nothing has been downloaded, nothing is in progress and there is
                    // no error.
                    Text(
                        "Установите новую версию приложения.",
                        color = dim,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
