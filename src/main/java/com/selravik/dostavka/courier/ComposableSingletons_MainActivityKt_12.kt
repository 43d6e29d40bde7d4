package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object ComposableSingletons_MainActivityKt_12 {

    /**
     * An emoji glyph with no color argument. 16.sp sizes it like ordinary text.
     */
    val `lambda-2`: @Composable () -> Unit = {
        Text(
            text = "🔄",
            fontSize = 16.sp
        )
    }
}
