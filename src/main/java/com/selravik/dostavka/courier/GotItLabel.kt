package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selravik.dostavka.courier.ui.theme.green

object GotItLabel {

    /**
     * The RowScope receiver means this can only be used in a Row-scoped slot such as a button's
     * content.
     */
    val content: @Composable RowScope.() -> Unit = {
        Text(
            text = "Понятно",
            color = green,
            fontWeight = FontWeight.Bold
        )
    }
}
