/*
 * Shows a bold green label with a gear emoji that reads "open settings", shaped as a RowScope
 * lambda so it can fill a button's content slot.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selravik.dostavka.courier.ui.theme.green

internal val OpenSettingsLabel: @Composable RowScope.() -> Unit = {
    Text("⚙️ Открыть настройки", color = green, fontWeight = FontWeight.Bold)
}
