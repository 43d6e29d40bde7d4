/*
 * Renders the "Новый заказ" heading as white ExtraBold text through one composable lambda that
 * callers place wherever the title is needed.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selravik.dostavka.courier.ui.theme.white

object NewOrderTitle {

    /**
     * ExtraBold, heavier than the bold labels.
     */
    val content: @Composable () -> Unit = {
        Text(
            text = "Новый заказ",
            color = white,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
