/*
 * Holds a bold white title composable for a dialog that asks for the reason behind a refusal.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selravik.dostavka.courier.ui.theme.white

internal val DeclineReasonTitle: @Composable () -> Unit = {
    Text("Причина отказа", color = white, fontWeight = FontWeight.Bold)
}
