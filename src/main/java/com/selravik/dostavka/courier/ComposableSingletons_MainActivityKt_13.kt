package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selravik.dostavka.courier.ui.theme.white

object ComposableSingletons_MainActivityKt_13 {

    /**
     * Weight 800 is ExtraBold, heavier than the 700 used by the labels above.
     */
    val `lambda-20`: @Composable () -> Unit = {
        Text(
            text = "Новый заказ",
            color = white,
            fontWeight = FontWeight(weight = 800)
        )
    }
}
