/*
 * Supplies a plain, dim-colored label composable for an age input field, with no font weight set.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selravik.dostavka.courier.ui.theme.dim

internal val AgeFieldLabel: @Composable () -> Unit = {
    Text("Ваш возраст", color = dim)
}
