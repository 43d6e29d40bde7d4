/*
 * Holds a bold white title composable that asks the user to enter their age, kept as a reusable
 * lambda.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.selravik.dostavka.courier.ui.theme.white

internal val AgeDialogTitle: @Composable () -> Unit = {
    Text("Укажите возраст", color = white, fontWeight = FontWeight.Bold)
}
