package com.selravik.dostavka.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selravik.dostavka.courier.ui.theme.red

object ComposableSingletons_MainActivityKt_2 {

    /**
     * The RowScope receiver requires a Row-scoped slot. Weight 700 is Bold, and red sets this
     * action apart from the green confirm label.
     */
    val `lambda-10`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Отказаться",
            color = red,
            fontWeight = FontWeight(weight = 700)
        )
    }
}
