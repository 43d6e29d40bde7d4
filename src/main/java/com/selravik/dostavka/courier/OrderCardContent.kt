/*
 * Renders the body of one courier order card: a header with the order number, optional code and
 * translated status, then the description, cart lines, pickup shops or pickup address, delivery
 * address, client, price, buyout note and zone/distance/night chips, and finally a wrapping row of
 * action buttons chosen by the order status. Actions are built as small objects from the passed
 * state and invoked on click, for example OrdersTabPickupAction(...)(). State is shared through
 * the mutable holders the caller owns. loadingOid at 0 means no request is running, and every
 * action button checks it. detailStop holds the index of the shop whose detail dialog is open.
 * declineOid and buyoutOid are handed to the decline and buyout actions.
 */
package com.selravik.dostavka.courier

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selravik.dostavka.courier.ui.theme.dim
import com.selravik.dostavka.courier.ui.theme.green
import com.selravik.dostavka.courier.ui.theme.muted
import com.selravik.dostavka.courier.ui.theme.red
import com.selravik.dostavka.courier.ui.theme.white
import com.selravik.dostavka.courier.ui.theme.yellow
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.OrderCardContent(
    item: OrderItem,
    activity: MainActivity,
    context: Context,
    detailStop: MutableState<Int>,
    loadingOid: MutableIntState,
    cid: Int,
    courierCode: String,
    reload: () -> Unit,
    declineOid: MutableIntState,
    localScope: CoroutineScope,
    buyoutOid: MutableIntState
) {
    // Read once and reused by the shop list, the per-shop pickup cards and the detail dialog
    // bounds check; it may be null even for a multi-shop order.
    val stops = item.stops
    Column(Modifier.padding(12.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "#" + item.id,
                        color = red,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    // The cart marker appears only for the exact type string "multi_shop"; any
                    // other type, null included, shows just the number.
                    if (item.orderType == "multi_shop") {
                        Spacer(Modifier.width(6.dp))
                        Text("🛒", fontSize = 12.sp)
                    }
                }
                // A null code is treated like an empty one, so the code line is hidden in both
                // cases.
                if (!(item.orderCode ?: "").isEmpty()) {
                    Text(
                        text = "Код: ${item.orderCode}",
                        color = green,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
            // The raw status string is passed through activity.ruStatus for display; the button
            // logic below still compares the raw status.
            Text(
                text = activity.ruStatus(item.status),
                color = dim,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // Null and empty descriptions both fall back to the placeholder text.
        Text(
            text = (item.description ?: "").ifEmpty { "Без описания" },
            color = white,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
        // Товары из корзины (если есть)
        val orderItems = item.items
        // Null and empty cart lists both skip this block entirely.
        if (!orderItems.isNullOrEmpty()) {
            for (ci in orderItems) {
                // The quantity suffix appears only above 1, and the line total is truncated, not
                // rounded: price 149.9 × 2 = 299.8 shows as 299₽.
                Text(
                    text = "🛒 ${ci.name}" + (if (ci.quantity > 1) " ×${ci.quantity}" else "") + " — ${(ci.price * ci.quantity).toInt()}₽",
                    color = dim,
                    fontSize = 11.sp
                )
            }
        }

        // A multi-shop order whose stops list is null falls through to the single pickup address
        // below.
        if (item.orderType == "multi_shop" && stops != null) {
            // show multiple shops with section
            for (stopIndex in stops.indices) {
                val stop = stops[stopIndex]
                // Tapping a shop row passes its index to DetailStopSelect together with
                // detailStop; the dialog further down opens whenever detailStop holds a valid
                // index.
                Row(Modifier.clickable(onClick = DetailStopSelect(stopIndex, detailStop)), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = if (stop.status == "picked_up") "✅" else "${stopIndex + 1}\uFE0F\u20E3",
                        fontSize = 11.sp
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = stop.partner_name,
                        color = if (stop.status == "picked_up") green else dim,
                        fontSize = 12.sp
                    )
                    val stopItems = stop.items
                    if (stopItems != null) {
                        // The count is the sum of quantities, not the number of lines: two lines
                        // of quantity 2 and 3 show "(5 шт.)".
                        Text(
                            text = " (${stopItems.sumOf { it.quantity }} шт.)",
                            color = muted,
                            fontSize = 10.sp
                        )
                    }
                }
            }
        } else {
            Text(
                text = "📦 ${item.pickup_address}",
                color = dim,
                fontSize = 12.sp
            )
        }

        Text(
            text = "📍 ${item.delivery_address}",
            color = dim,
            fontSize = 12.sp
        )

        if (!(item.client_name ?: "").isEmpty()) {
            Text(
                text = "👤 ${item.client_name} · ${item.client_phone}",
                color = dim,
                fontSize = 11.sp
            )
        }

        // The delivery price and its breakdown are both hidden when total_price is zero or
        // negative, so a breakdown never shows without a price.
        if (item.total_price > 0) {
            Text(
                text = "💵 Доставка: ${item.total_price.toInt()} ₽",
                color = green,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            val bd = item.priceBreakdown
            if (!bd.isNullOrEmpty()) {
                Text(
                    text = bd.joinToString(" → ", transform = PriceBreakdownLabel),
                    color = muted,
                    fontSize = 9.sp,
                    maxLines = 2
                )
            }
        }
        // Выкуп — информируем курьера (деньги вернёт клиент).
        if (item.buyout_amount > 0) {
            // The amount is truncated to whole roubles, so 499.99 shows as 499.
            Text(
                text = "💰 Выкуп: ${item.buyout_amount.toInt()} ₽ (вернёт клиент)",
                color = yellow,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Zone + distance + night chips
        run {
            // Unknown or null zones get no label; zoneColor then falls to dim but is never drawn,
            // because the zone chip needs a label.
            val zoneLabel = when (item.zone) {
                "city" -> "🏙️ Город"
                "intercity" -> "🚗 Межгород"
                "suburb" -> "🏘️ Пригород"
                else -> null
            }
            val zoneColor = when (item.zone) {
                "city" -> green
                "intercity" -> red
                "suburb" -> yellow
                else -> dim
            }
            // The chip row is composed only when at least one chip would appear, so an order with
            // no zone, no distance and no night surcharge adds no empty padded row.
            val hasChips = zoneLabel != null || item.distance_km > 0 || item.night_applied
            if (hasChips) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    if (zoneLabel != null) activity.TagChip(zoneLabel, zoneColor)
                    if (item.distance_km > 0) activity.TagChip("📏 ${item.distance_km} км", dim)
                    // The night chip uses a fixed purple not taken from the theme.
                    if (item.night_applied) activity.TagChip("🌙 Ночь", Color(0xFF7C3AED))
                }
            }
        }

        Spacer(Modifier.height(6.dp))
        // Every button, notice and the shop dialog below sit inside this FlowRow, so buttons wrap
        // to new lines on narrow screens.
        FlowRow(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.Top
        ) {

        // ACCEPTED: Забрал (pickup)
        if (item.status == "accepted") {
            // A multi-shop order gets one card per shop; without stops it uses the single-pickup
            // path in the else branch.
            if (item.orderType == "multi_shop" && stops != null) {
                // ✅ Несколько маркетов — кнопки по точкам
                var allPicked = true
                for (stopIndex in stops.indices) {
                    val stop = stops[stopIndex]
                    val stopItems = stop.items ?: emptyList()
                    // Each line is truncated before summing, so two lines of 0.5₽ each total 0₽
                    // here. The card total can be lower than the truncated sum of exact prices.
                    val stopSum = stopItems.sumOf { (it.price * it.quantity).toInt() }
                    if (stop.status != "picked_up") allPicked = false
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFF171717)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                    ) {
                Column(Modifier.padding(10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "${stopIndex + 1}\uFE0F\u20E3", fontSize = 14.sp)
                            Spacer(Modifier.width(6.dp))
                            Column {
                                Text(text = stop.partner_name, color = white, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                Text(text = stop.address, color = dim, fontSize = 10.sp)
                            }
                        }
                        Text(text = "${stopItems.sumOf { it.quantity }} шт.", color = muted, fontSize = 10.sp)
                    }
                    for (ci in stopItems) {
                        Text(text = "  ✦ ${ci.name}" + (if (ci.quantity > 1) " ×${ci.quantity}" else "") + " — ${(ci.price * ci.quantity).toInt()}₽", color = dim, fontSize = 11.sp)
                    }
                    Text(text = "💵 Сумма: ${stopSum}₽", color = green, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top=2.dp, bottom=4.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        activity.RouteBtn(stop.lat, stop.lng, stop.address, "📍 Путь", green, context)
                        val pickedAlready = stop.status == "picked_up"
                        activity.ActBtn(
                            if (pickedAlready) "✓ Забрал ${stop.partner_name}" else "Забрал ${stop.partner_name}",
                            if (pickedAlready) muted else red,
                            loadingOid.intValue == 0 && !pickedAlready,
                        ) {
                            // The StopPhotoCheck object is built fresh on each click from the
                            // current stop, index and order, then invoked at once.
                            StopPhotoCheck(stop, context, activity, item, stopIndex, cid, courierCode, reload)()
                        }
                        activity.PhotoBtn(item.id, "pickup")
                    }
                }
                    }
                }

                if (allPicked) {
                    Text("✅ Все точки собраны — к клиенту!", modifier = Modifier.padding(vertical = 4.dp), color = green, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                // Only records which order to decline, unless the administrator forbids it. The
                // decline itself happens wherever declineOid is observed.
                activity.ActBtn("Отказ", muted, loadingOid.intValue == 0) {
                        // OrdersTabDeclineAction receives declineOid rather than performing the
                        // decline here.
                        OrdersTabDeclineAction(context, item, declineOid)()
                    }

            } else {
                // Обычный path
                activity.RouteBtn(item.pickup_lat, item.pickup_lng, item.pickup_address, "Путь к отправителю", green, context)
                activity.PhotoBtn(item.id, "pickup")
                // The photo notice checks only that pickup_photo is non-empty. A null value counts
                // as no photo.
                if ((item.pickup_photo ?: "").isNotEmpty()) {
                    Text(text = "📸 Фото есть", color = green, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }

                // Не обычная доставка, ещё не выдан партнёром — ждём выдачи
                if ((item.orderType ?: "").isNotEmpty() && item.orderType != "delivery" && !item.issued) {
                Text(text = "⏳ Ждёт выдачи партнёром", color = yellow, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            } else {
            activity.ActBtn("Забрал", red, loadingOid.intValue == 0) {
                        OrdersTabPickupAction(item, context, activity, cid, courierCode, localScope, loadingOid, reload)()
                    }
            }
            // The decline button stays available on this path whether or not pickup is blocked by
            // the partner.
            activity.ActBtn("Отказ", muted, loadingOid.intValue == 0) {
                    OrdersTabDeclineAction(context, item, declineOid)()
                }
        }
            // Конец блока if (accepted)
        } // end ACCEPTED block
    // 🛒 Dialog — детали магазина
    if (detailStop.value >= 0 && stops != null && detailStop.value < stops.size) {
        val shop = stops[detailStop.value]
        // Keyed on the detailStop holder so the same reset callback is kept across recompositions
        // and is rebuilt only if a different holder is passed.
        val closeDetail = remember(detailStop) { OrdersTabDetailStopReset(detailStop) }
        activity.StopDetailDialog(
            shop,
            closeDetail,
        )
    }

        // PICKED_UP: Путь к получателю
        if (item.status == "picked_up") {
            // After pickup, routing switches to the delivery coordinates.
            activity.RouteBtn(item.delivery_lat, item.delivery_lng, item.delivery_address, "Путь к получателю", green, context)
            activity.PhotoBtn(item.id, "delivery")
            if ((item.delivery_photo ?: "").isNotEmpty()) {
                Text(text = "📸 Фото есть", color = green, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            // In "picked_up" both the in-transit and the delivery actions are offered, so a
            // courier can report delivery without first reporting in transit.
            activity.ActBtn("В пути", yellow, loadingOid.intValue == 0) {
                        OrdersTabInTransitAction(context, activity, cid, courierCode, localScope, item, loadingOid, reload)()
                    }
            activity.ActBtn("Сдал", green, loadingOid.intValue == 0) {
                        OrdersTabDeliveryAction(item, context, activity, cid, courierCode, localScope, loadingOid, reload)()
                    }
        }

        // IN_TRANSIT: Путь + Сдал
        if (item.status == "in_transit") {
            activity.RouteBtn(item.delivery_lat, item.delivery_lng, item.delivery_address, "Путь к получателю", green, context)
            activity.PhotoBtn(item.id, "delivery")
            if ((item.delivery_photo ?: "").isNotEmpty()) {
                Text(text = "📸 Фото есть", color = green, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            // In "in_transit" only delivery remains, and it uses OrdersTabDeliveryRetryAction
            // rather than the action the "picked_up" branch uses.
            activity.ActBtn("Сдал", green, loadingOid.intValue == 0) {
                        OrdersTabDeliveryRetryAction(item, context, activity, cid, courierCode, localScope, loadingOid, reload)()
                    }
        }

        // DELIVERED: Завершён
        if (item.status == "delivered" || item.status == "completed") {
            // "delivered" and "completed" both show the finished label and no action buttons.
            Text(text = "✓ Завершён", modifier = Modifier.padding(vertical = 6.dp), color = green, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        
        // 💰 Выкуп — пока заказ не завершён
        if (item.status != "delivered" && item.status != "completed" && item.status != "cancelled") {
            // The perks check accepts either the Russian or the English marker. Any exception
            // while reading perks counts as no buyout, so the card still renders.
            val hasBuyout = try {
                item.perks.orEmpty().contains("Выкуп") || item.perks.orEmpty().contains("buyout")
            } catch (e: Exception) {
                false
            }
            if (hasBuyout) {
                // Shown for every status except the three finished or cancelled ones, and only
                // when perks carry a buyout marker. The click hands the order and buyoutOid to
                // OrdersTabBuyoutAction.
                activity.ActBtn("💰 Выкуп", green, loadingOid.intValue == 0) {
                    OrdersTabBuyoutAction(item, buyoutOid)()
                }
            }
        }
        }
        
    }
}
