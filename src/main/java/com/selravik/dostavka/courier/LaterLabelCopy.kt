package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selravik.dostavka.courier.ui.theme.dim

/**
 * Same content as LaterLabel, but a separate lambda instance.
 */
internal val LaterLabelCopy: @Composable RowScope.() -> Unit = {
    Text("Позже", color = dim)
}
