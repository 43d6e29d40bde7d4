/*
 * Holds a bold red warning title, prefixed with an emoji, that says a debt limit has been
 * exceeded.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selravik.dostavka.courier.ui.theme.red

internal val DebtExceededTitle: @Composable () -> Unit = {
    Text("⚠️ Долг превышен", color = red, fontWeight = FontWeight.Bold)
}
