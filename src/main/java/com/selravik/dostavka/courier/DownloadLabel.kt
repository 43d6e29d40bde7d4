/*
 * Provides a bold green "download" label whose RowScope receiver matches the content slot type of
 * Material3 buttons.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selravik.dostavka.courier.ui.theme.green

internal val DownloadLabel: @Composable RowScope.() -> Unit = {
    Text("Скачать", color = green, fontWeight = FontWeight.Bold)
}
