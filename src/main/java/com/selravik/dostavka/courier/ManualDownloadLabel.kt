/*
 * Shows a dim "download manually" label with an emoji for a RowScope button slot, passing the
 * string through the named text parameter.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selravik.dostavka.courier.ui.theme.dim

internal val ManualDownloadLabel: @Composable RowScope.() -> Unit = {
    Text(text = "⬇️ Скачать вручную", color = dim)
}
