/*
 * A composable text button that hides the passport hint. A click sets the shared hint state to
 * false, so any composable reading that state recomposes. The label passes through tr.
 */
package com.selravik.dostavka.courier

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selravik.dostavka.courier.ui.theme.Orange

internal class DismissPassportHintButton(
    private val showPassportHintState: MutableState<Boolean>
) : (@Composable () -> Unit) {
    @Composable
    override fun invoke() {
        TextButton(onClick = { showPassportHintState.value = false }) {
            Text(tr("Понятно"), color = Orange)
        }
    }
}
