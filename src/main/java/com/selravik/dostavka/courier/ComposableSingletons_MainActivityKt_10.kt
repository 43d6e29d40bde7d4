package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selravik.dostavka.courier.ui.theme.green

object ComposableSingletons_MainActivityKt_10 {

    /**
     * The RowScope receiver means this can only be used in a Row-scoped slot such as a button's
     * content. Weight 700 equals FontWeight.Bold.
     */
    val `lambda-18`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Понятно",
            color = green,
            fontWeight = FontWeight(weight = 700)
        )
    }
}
