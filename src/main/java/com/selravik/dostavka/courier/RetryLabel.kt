/*
 * Shows a bold green "retry" label, held as a RowScope composable lambda that can be passed as
 * button content without extra wrapping.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selravik.dostavka.courier.ui.theme.green

internal val RetryLabel: @Composable RowScope.() -> Unit = {
    Text("Повторить", color = green, fontWeight = FontWeight.Bold)
}
