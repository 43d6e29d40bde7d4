/*
 * Builds the scrolling body of the create-order dialog: two address fields with suggestion lists,
 * a description field, client name and phone fields, perk checkboxes, and a result or price area
 * at the bottom. The class holds no state of its own; every value it shows and every handler it
 * wires comes from the MutableState objects passed in, so the caller owns them. Typing, picking a
 * suggestion or toggling a perk goes to separate handler classes that get those states. When a
 * handler writes to a state, Compose recomposes this body with the new values. The bottom area
 * picks one branch: a created order first, then a geocoding message, then a price taken from
 * server values with live values as a fallback.
 */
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
 * The constructor lists only states and helpers that this body reads or passes on to handlers.
 * Each argument is handed to handlers in a fixed position, so changing the order here or at a
 * handler's declaration must be done on both sides.
 */
internal class CreateOrderDialogContent(
    private val outlinedFieldColors: TextFieldColors,
    private val from: MutableState<String>,
    private val fromSuggest: MutableState<List<String>>,
    private val fLat: MutableState<Double>,
    private val fLng: MutableState<Double>,
    private val fLoc: MutableState<String>,
    private val srvPrice: MutableState<Int>,
    private val srvDist: MutableState<Double>,
    private val srvZone: MutableState<String>,
    private val srvChain: MutableState<String>,
    private val livePrice: MutableState<Int>,
    private val scope: CoroutineScope,
    private val geocoding: MutableState<Boolean>,
    private val tLat: MutableState<Double>,
    private val tLng: MutableState<Double>,
    private val tLoc: MutableState<String>,
    private val liveDist: MutableState<Double>,
    private val liveZone: MutableState<String>,
    private val serverTariffs: MutableState<List<TariffInfo>>,
    private val liveTariff: MutableState<TariffInfo?>,
    private val liveChain: MutableState<String>,
    private val nightStart: MutableIntState,
    private val nightEnd: MutableIntState,
    private val serverPerks: MutableState<List<PerkItem>>,
    private val selectedPerks: MutableState<List<String>>,
    private val previewJob: Ref.ObjectRef<Job?>,
    private val activity: MainActivity,
    private val to: MutableState<String>,
    private val geoReq: MutableIntState,
    private val toSuggest: MutableState<List<String>>,
    private val desc: MutableState<String>,
    private val clientName: MutableState<String>,
    private val clientPhone: MutableState<String>,
    private val perks: List<Pair<String, Double>>,
    private val createdInfo: MutableState<CreateOrderResponse?>,
    private val isLoading: MutableState<Boolean>
) {
    // Marked as an operator so a caller can run the instance like a composable function. It reads
    // from, to, desc, the suggestion lists, selectedPerks and the price states during composition,
    // so a change to any of them redraws the affected parts.
    @Composable
    operator fun invoke() {
        // The column scrolls with a remembered scroll state, so its content can grow past the
        // dialog's height when suggestions, perks and the breakdown are all shown.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            Text("\u041e\u0442\u043a\u0443\u0434\u0430", color = dim, fontSize = 12.sp)
            // A new change handler is built on each recomposition. It gets the "from" text and
            // suggestion states, the "from" coordinate and location states, the server price,
            // distance, zone and chain states, livePrice and the scope, so it can reach all of
            // them when the user types.
            OutlinedTextField(
                value = from.value,
                onValueChange = CreateOrderFromTextChange(
                    from, fromSuggest, fLat, fLng, fLoc, srvPrice,
                    srvDist, srvZone, srvChain, livePrice, scope
                ),
                modifier = Modifier.fillMaxWidth(),
                placeholder = FromAddressPlaceholder.content,
                singleLine = true,
                colors = outlinedFieldColors
            )
            // The suggestion block is composed only while the list is non-empty. The click handler
            // decides when the list changes.
            if (fromSuggest.value.isNotEmpty()) {
                Column(modifier = Modifier.background(black2).padding(4.dp)) {
                    // Only the first five suggestions are shown
                    for (text in fromSuggest.value.take(5)) {
                        // A new handler is built for every shown suggestion on every
                        // recomposition. The "from" side's coordinates are passed first and the
                        // "to" side's second, with to as the opposite address, so keep
                        // this order aligned with the handler's parameters.
                        val onSuggestClick = CreateOrderFromGeocodeAction(
                            text, from, fromSuggest, geocoding, fLat, fLng, fLoc,
                            tLat, tLng, tLoc, liveDist, liveZone, serverTariffs,
                            liveTariff, livePrice, liveChain, nightStart, nightEnd,
                            serverPerks, selectedPerks, previewJob, scope, srvPrice,
                            srvDist, srvZone, srvChain, activity, to, geoReq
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
            // This mirrors the "from" field but passes the "to" text, suggestion and coordinate
            // states. The server and live price states are shared by both fields.
            OutlinedTextField(
                value = to.value,
                onValueChange = CreateOrderToTextChange(
                    to, toSuggest, tLat, tLng, tLoc, srvPrice,
                    srvDist, srvZone, srvChain, livePrice, scope
                ),
                modifier = Modifier.fillMaxWidth(),
                placeholder = ToAddressPlaceholder.content,
                singleLine = true,
                colors = outlinedFieldColors
            )
            // As on the "from" side, at most five "to" suggestions are drawn, each as a clickable
            // line.
            if (toSuggest.value.isNotEmpty()) {
                Column(modifier = Modifier.background(black2).padding(4.dp)) {
                    for (text in toSuggest.value.take(5)) {
                        // This mirrors the "from" suggestion handler with the sides swapped. Here
                        // the "to" coordinates come first, then the "from" ones, and from
                        // is the opposite address.
                        val onSuggestClick = CreateOrderGeocodeAction(
                            text, to, toSuggest, geocoding, tLat, tLng, tLoc,
                            fLat, fLng, fLoc, liveDist, liveZone, serverTariffs,
                            liveTariff, livePrice, liveChain, nightStart, nightEnd,
                            serverPerks, selectedPerks, previewJob, scope, srvPrice,
                            srvDist, srvZone, srvChain, activity, from, geoReq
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

            // The two spacers together leave a 20 dp gap.
            Spacer(Modifier.height(10.dp))
            Spacer(Modifier.height(10.dp))
            // The description is written straight into desc on every keystroke, with no handler or
            // validation.
            OutlinedTextField(
                value = desc.value,
                onValueChange = { desc.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = DescriptionPlaceholder.content,
                singleLine = true,
                colors = outlinedFieldColors
            )

            Spacer(Modifier.height(8.dp))
            // Each field gets weight 1, so the name and phone fields split the row's width
            // equally.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedTextField(
                    value = clientName.value,
                    onValueChange = { clientName.value = it },
                    modifier = Modifier.weight(1.0f),
                    placeholder = ClientNamePlaceholder.content,
                    singleLine = true,
                    colors = outlinedFieldColors
                )
                // The phone keyboard type only changes which keyboard appears; the field still
                // accepts any text into clientPhone.
                OutlinedTextField(
                    value = clientPhone.value,
                    onValueChange = { clientPhone.value = it },
                    modifier = Modifier.weight(1.0f),
                    placeholder = ClientPhonePlaceholder.content,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                    colors = outlinedFieldColors
                )
            }

            Spacer(Modifier.height(8.dp))
            Text("\u041f\u0435\u0440\u043a\u0438", color = dim, fontSize = 12.sp)
            // One row is drawn for each entry of perks, in list order.
            Column {
                // Each Pair is split into its name and Double price. The name is the key stored in
                // selectedPerks.
                for ((name, price) in perks) {
                    val onRowClick = CreateOrderPerkToggle(
                        name, selectedPerks, fLat, fLng, tLat, tLng,
                        fLoc, tLoc, liveDist, liveZone, serverTariffs, liveTariff,
                        livePrice, liveChain, nightStart, nightEnd, serverPerks,
                        previewJob, scope, srvPrice, srvDist, srvZone, srvChain,
                        activity, from, to
                    )
                    // Clicking the row and clicking the checkbox each get their own handler for
                    // the same perk. Both must keep selectedPerks in step.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onRowClick)
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The checkbox keeps no checked state of its own; it shows whether
                        // selectedPerks contains the name. Two perks with the same name would
                        // therefore tick and untick together.
                        Checkbox(
                            checked = selectedPerks.value.contains(name),
                            onCheckedChange = CreateOrderPerkFlagToggle(
                                name, selectedPerks, fLat, fLng, tLat, tLng,
                                fLoc, tLoc, liveDist, liveZone, serverTariffs, liveTariff,
                                livePrice, liveChain, nightStart, nightEnd, serverPerks,
                                previewJob, scope, srvPrice, srvDist, srvZone, srvChain,
                                activity, from, to
                            ),
                            colors = CheckboxDefaults.colors(checkedColor = red)
                        )
                        // The price is a Double, so 50.0 is printed as "+50.0" and not "+50".
                        Text("$name +$price\u20bd", color = white, fontSize = 12.sp)
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // The value is copied to a local so the null check can smart-cast it; a MutableState
            // property read twice could not be narrowed.
            val currentCreatedInfo = createdInfo.value
            // This branch has the highest priority. While an order result is present, the
            // geocoding and price branches are not shown.
            if (currentCreatedInfo != null) {
                // The assigned flag only chooses between two messages. Both include the order id.
                val message = if (currentCreatedInfo.assigned) {
                    "\u2705 \u0417\u0430\u043a\u0430\u0437 #" + currentCreatedInfo.id + " создан и принят вами"
                } else {
                    "\u2705 \u0417\u0430\u043a\u0430\u0437 #" + currentCreatedInfo.id + " создан"
                }
                Text(message, color = green, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)

                // If the price is fractional, toInt drops the fraction, so 349.9 is shown as 349.
                // The tariff name follows the price.
                val priceStr = "\ud83d\udcb0 ${currentCreatedInfo.price.toInt()} \u20bd \u00b7 ${currentCreatedInfo.tariffName}"
                Text(priceStr, modifier = Modifier.padding(top = 2.dp), color = white, fontSize = 14.sp)

                // The breakdown can be null; in that case no line is drawn. Otherwise each item is
                // turned into text by PriceBreakdownLabel, the items are joined with an arrow
                // separator, and the line is clipped at three lines.
                val breakdown = currentCreatedInfo.priceBreakdown
                if (breakdown != null) {
                    val breakdownStr = breakdown.joinToString(" \u2192 ") { PriceBreakdownLabel(it) }
                    Text(
                        breakdownStr,
                        modifier = Modifier.padding(top = 2.dp),
                        color = muted,
                        fontSize = 10.sp,
                        maxLines = 3
                    )
                }
                // This text has no click handler. Closing on a second tap has to be handled by
                // whatever owns the dialog's button.
                Text(
                    "Нажмите ещё раз чтобы закрыть",
                    modifier = Modifier.padding(top = 6.dp),
                    color = dim,
                    fontSize = 10.sp
                )
            } else if (geocoding.value) {
                Text("\ud83d\udccd \u0413\u0435\u043e\u043a\u043e\u0434\u0438\u043d\u0433...", color = dim, fontSize = 14.sp)
            } else {
                val srv = srvPrice.value
                val live = livePrice.value
                // When neither price is positive, this branch shows a prompt to pick addresses.
                // While isLoading is true, it shows nothing.
                if (srv <= 0 && live <= 0) {
                    if (!isLoading.value) {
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
                    // isEst is true only when the server price is exactly zero.
                    val isEst = srv == 0

                    val priceLabel = "\ud83d\udcb0 " + (if (isEst) "\u2248" else "") + priceVal + " \u20bd"
                    Text(priceLabel, color = green, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)

                    val chain = srvChain.value
                    // The server chain text is used when it is non-empty; otherwise the live chain
                    // is used. When both are empty, the line is left out.
                    val chainText = if (chain.length > 0) chain else liveChain.value
                    if (chainText.length > 0) {
                        Text(
                            chainText,
                            modifier = Modifier.padding(top = 2.dp),
                            color = dim,
                            fontSize = 10.sp,
                            maxLines = 4
                        )
                    }

                    // Distance and zone use the same server-first rule as the price. A server
                    // distance of 0.0 or an empty server zone falls back to the live value. The
                    // Double distance is printed as-is, so 3.0 shows as "3.0".
                    val dist = if (srvDist.value > 0.0) srvDist.value else liveDist.value
                    val zone = if (srvZone.value.length > 0) srvZone.value else liveZone.value
                    // The tariff name always comes from liveTariff, even when the price shown is
                    // the server's. If liveTariff is null, a dash is shown.
                    val tariffName = liveTariff.value?.name ?: "\u2014"

                    // The last part of the info line depends on isEst: one suffix for an estimated
                    // price and another for a server price.
                    val infoStr = "Тариф: $tariffName | ${dist}км | $zone" + (if (isEst) " | \u2248 уточняется" else " | по дороге")
                    Text(infoStr, modifier = Modifier.padding(top = 1.dp), color = muted, fontSize = 9.sp)
                }
            }
        }
    }
}
