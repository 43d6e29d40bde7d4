/*
 * Supplies a composable slot that draws the Material filled Add icon tinted with the theme's green
 * colour.
 */
package com.selravik.dostavka.courier

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.selravik.dostavka.courier.ui.theme.green

object CreateOrderIcon {

    /**
     * The contentDescription "Создать заказ" is the label accessibility services read for the
     * icon.
     */
    val content: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Создать заказ",
            tint = green
        )
    }
}
