/*
 * Shows only an hourglass emoji in the dim color, as an installing label for a RowScope button
 * slot.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selravik.dostavka.courier.ui.theme.dim

internal val InstallingLabel: @Composable RowScope.() -> Unit = {
    Text("⏳", color = dim)
}
