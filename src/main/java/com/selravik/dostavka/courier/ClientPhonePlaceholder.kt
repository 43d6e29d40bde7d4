/*
 * Provides a reusable composable slot that renders "Телефон" as 13.sp text in the theme's muted
 * colour.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.selravik.dostavka.courier.ui.theme.muted

object ClientPhonePlaceholder {

    /**
     * It takes no receiver, so any composable slot with no parameters can accept it.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = "Телефон",
            fontSize = 13.sp,
            color = muted
        )
    }
}
