/*
 * Supplies a composable slot that draws an emoji as 16.sp Text instead of a vector icon.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object RefreshIcon {

    /**
     * No colour or content description is set, unlike the vector icon slots.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = "🔄",
            fontSize = 16.sp
        )
    }
}
