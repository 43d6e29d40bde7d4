/*
 * Holds a Row-scoped composable slot showing "Отмена" in the theme's dim colour.
 */
package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.selravik.dostavka.courier.ui.theme.dim

object CancelLabel {

    /**
     * The RowScope receiver restricts this to Row-scoped slots, such as a button's content.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Отмена",
            color = dim
        )
    }
}
