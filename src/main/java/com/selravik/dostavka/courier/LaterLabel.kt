/*
 * Shows a "later" label that is dim and not bold, unlike the bold green action labels in this
 * package.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selravik.dostavka.courier.ui.theme.dim

internal val LaterLabel: @Composable RowScope.() -> Unit = {
    Text("Позже", color = dim)
}
