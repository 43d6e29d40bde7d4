package com.selravik.dostavka.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selravik.dostavka.courier.ui.theme.black2
import com.selravik.dostavka.courier.ui.theme.dim
import com.selravik.dostavka.courier.ui.theme.green
import com.selravik.dostavka.courier.ui.theme.muted
import com.selravik.dostavka.courier.ui.theme.red
import com.selravik.dostavka.courier.ui.theme.white

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Holds no state of its own. Every value lives in a MutableState supplied by the caller, so this
 * composable only reads and writes those holders and recomposes when they change.
 */
internal class CreateOrderDialogContent(
    private val outlinedFieldColors: TextFieldColors,
    private val fromDelegate: MutableState<String>,
    private val fromSuggestDelegate: MutableState<List<String>>,
    private val fLatDelegate: MutableState<Double>,
    private val fLngDelegate: MutableState<Double>,
    private val fLocDelegate: MutableState<String>,
    private val srvPriceDelegate: MutableState<Int>,
    private val srvDistDelegate: MutableState<Double>,
    private val srvZoneDelegate: MutableState<String>,
    private val srvChainDelegate: MutableState<String>,
    private val livePriceDelegate: MutableState<Int>,
    private val scope: CoroutineScope,
    private val geocodingDelegate: MutableState<Boolean>,
    private val tLatDelegate: MutableState<Double>,
    private val tLngDelegate: MutableState<Double>,
    private val tLocDelegate: MutableState<String>,
    private val liveDistDelegate: MutableState<Double>,
    private val liveZoneDelegate: MutableState<String>,
    private val serverTariffsDelegate: MutableState<List<TariffInfo>>,
    private val liveTariffDelegate: MutableState<TariffInfo?>,
    private val liveChainDelegate: MutableState<String>,
    private val nightStartDelegate: MutableIntState,
    private val nightEndDelegate: MutableIntState,
    private val serverPerksDelegate: MutableState<List<PerkItem>>,
    private val selectedPerksDelegate: MutableState<List<String>>,
    private val previewJob: Ref.ObjectRef<Job?>,
    private val activity: MainActivity,
    private val toDelegate: MutableState<String>,
    private val geoReqDelegate: MutableIntState,
    private val toSuggestDelegate: MutableState<List<String>>,
    private val descDelegate: MutableState<String>,
    private val clientNameDelegate: MutableState<String>,
    private val clientPhoneDelegate: MutableState<String>,
    private val perks: List<Pair<String, Double>>,
    private val createdInfoDelegate: MutableState<CreateOrderResponse?>,
    private val isLoadingDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Suggestion lists and perks can make the content taller than the dialog, so the whole
        // column scrolls.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            Text("\u041e\u0442\u043a\u0443\u0434\u0430", color = dim, fontSize = 12.sp)
            OutlinedTextField(
                value = fromDelegate.value,
                onValueChange = CreateOrderFromTextChange(
                    fromDelegate, fromSuggestDelegate, fLatDelegate, fLngDelegate, fLocDelegate, srvPriceDelegate,
                    srvDistDelegate, srvZoneDelegate, srvChainDelegate, livePriceDelegate, scope
                ),
                modifier = Modifier.fillMaxWidth(),
                placeholder = FromAddressPlaceholder.content,
                singleLine = true,
                colors = outlinedFieldColors
            )
            // The suggestion box is hidden entirely when the list is empty.
            if (fromSuggestDelegate.value.isNotEmpty()) {
                Column(modifier = Modifier.background(black2).padding(4.dp)) {
                    // Only the first five suggestions are shown
                    for (text in fromSuggestDelegate.value.take(5)) {
                        // A new handler is built for every shown suggestion on every
                        // recomposition. The "from" side's coordinates are passed first and the
                        // "to" side's second, with toDelegate as the opposite address, so keep
                        // this order aligned with the handler's parameters.
                        val onSuggestClick = CreateOrderFromGeocodeAction(
                            text, fromDelegate, fromSuggestDelegate, geocodingDelegate, fLatDelegate, fLngDelegate, fLocDelegate,
                            tLatDelegate, tLngDelegate, tLocDelegate, liveDistDelegate, liveZoneDelegate, serverTariffsDelegate,
                            liveTariffDelegate, livePriceDelegate, liveChainDelegate, nightStartDelegate, nightEndDelegate,
                            serverPerksDelegate, selectedPerksDelegate, previewJob, scope, srvPriceDelegate,
                            srvDistDelegate, srvZoneDelegate, srvChainDelegate, activity, toDelegate, geoReqDelegate
                        )
                        Text(
                            text,
                            modifier = Modifier.clickable(onClick = onSuggestClick).padding(8.dp),
                            color = dim,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            Text("\u041a\u0443\u0434\u0430", color = dim, fontSize = 12.sp)
            OutlinedTextField(
                value = toDelegate.value,
                onValueChange = CreateOrderToTextChange(
                    toDelegate, toSuggestDelegate, tLatDelegate, tLngDelegate, tLocDelegate, srvPriceDelegate,
                    srvDistDelegate, srvZoneDelegate, srvChainDelegate, livePriceDelegate, scope
                ),
                modifier = Modifier.fillMaxWidth(),
                placeholder = ToAddressPlaceholder.content,
                singleLine = true,
                colors = outlinedFieldColors
            )
            if (toSuggestDelegate.value.isNotEmpty()) {
                Column(modifier = Modifier.background(black2).padding(4.dp)) {
                    // Like the "from" list, at most five suggestions are rendered.
                    for (text in toSuggestDelegate.value.take(5)) {
                        // This mirrors the "from" suggestion handler with the sides swapped. Here
                        // the "to" coordinates come first, then the "from" ones, and fromDelegate
                        // is the opposite address.
                        val onSuggestClick = CreateOrderGeocodeAction(
                            text, toDelegate, toSuggestDelegate, geocodingDelegate, tLatDelegate, tLngDelegate, tLocDelegate,
                            fLatDelegate, fLngDelegate, fLocDelegate, liveDistDelegate, liveZoneDelegate, serverTariffsDelegate,
                            liveTariffDelegate, livePriceDelegate, liveChainDelegate, nightStartDelegate, nightEndDelegate,
                            serverPerksDelegate, selectedPerksDelegate, previewJob, scope, srvPriceDelegate,
                            srvDistDelegate, srvZoneDelegate, srvChainDelegate, activity, fromDelegate, geoReqDelegate
                        )
                        Text(
                            text,
                            modifier = Modifier.clickable(onClick = onSuggestClick).padding(8.dp),
                            color = dim,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            Spacer(Modifier.height(10.dp))
            // The description is stored exactly as entered, with no trimming or length limit
            // applied here.
            OutlinedTextField(
                value = descDelegate.value,
                onValueChange = { descDelegate.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = DescriptionPlaceholder.content,
                singleLine = true,
                colors = outlinedFieldColors
            )

            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Both fields use weight 1.0f, so name and phone split the row width equally after
                // the 8.dp gap.
                OutlinedTextField(
                    value = clientNameDelegate.value,
                    onValueChange = { clientNameDelegate.value = it },
                    modifier = Modifier.weight(1.0f),
                    placeholder = ClientNamePlaceholder.content,
                    singleLine = true,
                    colors = outlinedFieldColors
                )
                // Only the keyboard type is set to phone. The input is stored as typed, with no
                // filtering.
                OutlinedTextField(
                    value = clientPhoneDelegate.value,
                    onValueChange = { clientPhoneDelegate.value = it },
                    modifier = Modifier.weight(1.0f),
                    placeholder = ClientPhonePlaceholder.content,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                    colors = outlinedFieldColors
                )
            }

            Spacer(Modifier.height(8.dp))
            Text("\u041f\u0435\u0440\u043a\u0438", color = dim, fontSize = 12.sp)
            Column {
                // Each perk pair holds a key and a surcharge. Selection is matched by the key, so
                // two perks with the same key would show as checked together.
                for ((first, second) in perks) {
                    val onRowClick = CreateOrderPerkToggle(
                        first, selectedPerksDelegate, fLatDelegate, fLngDelegate, tLatDelegate, tLngDelegate,
                        fLocDelegate, tLocDelegate, liveDistDelegate, liveZoneDelegate, serverTariffsDelegate, liveTariffDelegate,
                        livePriceDelegate, liveChainDelegate, nightStartDelegate, nightEndDelegate, serverPerksDelegate,
                        previewJob, scope, srvPriceDelegate, srvDistDelegate, srvZoneDelegate, srvChainDelegate,
                        activity, fromDelegate, toDelegate
                    )
                    // Clicking the row and clicking the checkbox each get their own handler for
                    // the same perk. Both must keep selectedPerksDelegate in step.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onRowClick)
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The checked state is recomputed from the selected list on each
                        // recomposition. A perk appears checked only if its key is in that list.
                        Checkbox(
                            checked = selectedPerksDelegate.value.contains(first),
                            onCheckedChange = CreateOrderPerkFlagToggle(
                                first, selectedPerksDelegate, fLatDelegate, fLngDelegate, tLatDelegate, tLngDelegate,
                                fLocDelegate, tLocDelegate, liveDistDelegate, liveZoneDelegate, serverTariffsDelegate, liveTariffDelegate,
                                livePriceDelegate, liveChainDelegate, nightStartDelegate, nightEndDelegate, serverPerksDelegate,
                                previewJob, scope, srvPriceDelegate, srvDistDelegate, srvZoneDelegate, srvChainDelegate,
                                activity, fromDelegate, toDelegate
                            ),
                            colors = CheckboxDefaults.colors(checkedColor = red)
                        )
                        Text("$first +$second\u20bd", color = white, fontSize = 12.sp)
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            val currentCreatedInfo = createdInfoDelegate.value
            // A created order takes priority over everything below. While it is set, neither the
            // geocoding notice nor the price preview is shown.
            if (currentCreatedInfo != null) {
                val message = if (currentCreatedInfo.assigned) {
                    "\u2705 \u0417\u0430\u043a\u0430\u0437 #" + currentCreatedInfo.id + " создан и принят вами"
                } else {
                    "\u2705 \u0417\u0430\u043a\u0430\u0437 #" + currentCreatedInfo.id + " создан"
                }
                Text(message, color = green, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)

                // toInt() drops any fractional part of the price, so 349.9 would show as 349.
                val priceStr = "\ud83d\udcb0 ${currentCreatedInfo.price.toInt()} \u20bd \u00b7 ${currentCreatedInfo.tariffName}"
                Text(priceStr, modifier = Modifier.padding(top = 2.dp), color = white, fontSize = 14.sp)

                val breakdown = currentCreatedInfo.priceBreakdown
                if (breakdown != null) {
                    // Breakdown items are joined into a single line. maxLines = 3 cuts off longer
                    // chains.
                    val breakdownStr = breakdown.joinToString(" \u2192 ") { PriceBreakdownLabel(it) }
                    Text(
                        breakdownStr,
                        modifier = Modifier.padding(top = 2.dp),
                        color = muted,
                        fontSize = 10.sp,
                        maxLines = 3
                    )
                }
                Text(
                    "Нажмите ещё раз чтобы закрыть",
                    modifier = Modifier.padding(top = 6.dp),
                    color = dim,
                    fontSize = 10.sp
                )
            } else if (geocodingDelegate.value) {
                Text("\ud83d\udccd \u0413\u0435\u043e\u043a\u043e\u0434\u0438\u043d\u0433...", color = dim, fontSize = 14.sp)
            } else {
                val srv = srvPriceDelegate.value
                val live = livePriceDelegate.value
                // When neither price is positive, the prompt appears only while not loading.
                // During loading this area stays empty.
                if (srv <= 0 && live <= 0) {
                    if (!isLoadingDelegate.value) {
                        Text(
                            "\ud83d\udcb0 Укажите адреса",
                            color = green,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        Text("Выберите адреса из подсказок для расчёта цены.", color = dim, fontSize = 10.sp)
                    }
                } else {
                    // The server price wins; without it the live estimate is shown as approximate
                    val priceVal = if (srv > 0) srv else live
                    // The approximate marker depends only on the server price being exactly 0. The
                    // displayed value itself falls back to the live price whenever the server
                    // price is not positive.
                    val isEst = srv == 0

                    val priceLabel = "\ud83d\udcb0 " + (if (isEst) "\u2248" else "") + priceVal + " \u20bd"
                    Text(priceLabel, color = green, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)

                    val chain = srvChainDelegate.value
                    // The server chain is preferred. The live chain is used only when the server
                    // chain is empty, and nothing is drawn if both are empty.
                    val chainText = if (chain.length > 0) chain else liveChainDelegate.value
                    if (chainText.length > 0) {
                        Text(
                            chainText,
                            modifier = Modifier.padding(top = 2.dp),
                            color = dim,
                            fontSize = 10.sp,
                            maxLines = 4
                        )
                    }

                    // The server distance wins when it is above 0.0, otherwise the live distance
                    // is used. The zone follows the same rule, using a non-empty server string or
                    // else the live one.
                    val dist = if (srvDistDelegate.value > 0.0) srvDistDelegate.value else liveDistDelegate.value
                    val zone = if (srvZoneDelegate.value.length > 0) srvZoneDelegate.value else liveZoneDelegate.value
                    // The tariff name always comes from the live tariff, even when the price comes
                    // from the server. A null tariff shows a fixed placeholder.
                    val tariffName = liveTariffDelegate.value?.name ?: "\u2014"

                    val infoStr = "Тариф: $tariffName | ${dist}км | $zone" + (if (isEst) " | \u2248 уточняется" else " | по дороге")
                    Text(infoStr, modifier = Modifier.padding(top = 1.dp), color = muted, fontSize = 9.sp)
                }
            }
        }
    }
}
