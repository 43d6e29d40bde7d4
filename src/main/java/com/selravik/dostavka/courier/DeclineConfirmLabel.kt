package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selravik.dostavka.courier.ui.theme.red

object DeclineConfirmLabel {

    /**
     * The RowScope receiver requires a Row-scoped slot. Bold, and red sets this
     * action apart from the green confirm label.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Отказаться",
            color = red,
            fontWeight = FontWeight.Bold
        )
    }
}
