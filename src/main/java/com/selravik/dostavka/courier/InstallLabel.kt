/*
 * Provides a bold green install label with an emoji, typed with a RowScope receiver so it can fill
 * a button content slot.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selravik.dostavka.courier.ui.theme.green

internal val InstallLabel: @Composable RowScope.() -> Unit = {
    Text("📥 Установить", color = green, fontWeight = FontWeight.Bold)
}
