/*
 * Renders the courier account tab as one card whose body depends on the finance permission. Being
 * a composable function of AnimatedVisibilityScope, it can be passed wherever animated content
 * lambdas are expected. Everything it shows comes through the constructor and goes on to
 * AccountTabDetails.
 */
package com.selravik.dostavka.courier

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selravik.dostavka.courier.ui.theme.Dim
import com.selravik.dostavka.courier.ui.theme.Black2

/**
 * selectedFineState is passed as the MutableState holder itself, not its value, so the details
 * content gets the same holder the caller owns.
 */
internal class AccountTabAnimatedContent(
    private val profile: CourierProfile,
    private val onPassportClick: () -> Unit,
    private val stats: StatsResponse?,
    private val activity: MainActivity,
    private val finesTotal: Double,
    private val finesList: List<FineItem>,
    private val selectedFineState: MutableState<FineItem?>
) : (@Composable (AnimatedVisibilityScope) -> Unit) {
    @Composable
    override fun invoke(it: AnimatedVisibilityScope) {
        // Finance details are hidden only when permissions are loaded and explicitly deny them
        if (MainActivity.permissions?.canViewFinance == false) {
            // The placeholder uses the same width, corner radius, background and flat elevation as
            // the details card, so switching between them keeps the card's shape.
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Black2
                ),
                elevation = CardDefaults.cardElevation(0.dp),
                content = {
                    Text(
                        tr("Вкладка недоступна"),
                        Modifier.padding(20.dp),
                        color = Dim
                    )
                }
            )
        } else {
            // This branch runs when permissions are null or canViewFinance is not false.
            // AccountTabDetails becomes the card's content lambda and gets every constructor value
            // unchanged.
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = Black2),
                elevation = CardDefaults.cardElevation(0.dp),
                border = null,
                content = AccountTabDetails(
                    profile = profile,
                    onPassportClick = onPassportClick,
                    stats = stats,
                    activity = activity,
                    finesTotal = finesTotal,
                    finesList = finesList,
                    selectedFineState = selectedFineState,
                )
            )
        }
    }
}
