/*
 * Builds the dialog in which a courier creates a new order from two addresses, client details, a
 * description and optional perks. The dialog's state is remembered in CreateOrderDialog and handed
 * by reference to CreateOrderDialogContent and CreateOrderDialogActions, which call the helpers
 * below to change it. Addresses are resolved through a small HTTP geo service, where a request
 * counter lets a newer geocode make older answers stale. Once both points are known, recalcLive
 * computes a local estimate, and fetchServerPreview asks the server for the real price after
 * cancelling any earlier request. A coordinate of 0.0 means the point is not resolved yet, and
 * every price helper returns early in that case.
 */
package com.selravik.dostavka.courier

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.selravik.dostavka.courier.network.serverUrl
import com.selravik.dostavka.courier.ui.theme.black2
import com.selravik.dostavka.courier.ui.theme.border
import com.selravik.dostavka.courier.ui.theme.red
import com.selravik.dostavka.courier.ui.theme.white
import java.net.URLEncoder
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import retrofit2.Response

// ── Новый заказ от курьера: адреса, перки, цена ──
@Composable
fun MainActivity.CreateOrderDialog(onDismiss: () -> Unit, reload: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val from = remember { mutableStateOf("") }
    val to = remember { mutableStateOf("") }
    val desc = remember { mutableStateOf("") }
    val clientName = remember { mutableStateOf("") }
    val clientPhone = remember { mutableStateOf("") }
    val fromSuggest = remember { mutableStateOf(emptyList<String>()) }
    val toSuggest = remember { mutableStateOf(emptyList<String>()) }
    // All four coordinates start at 0.0, which the price helpers treat as "no point yet".
    val fLat = remember { mutableStateOf(0.0) }
    val fLng = remember { mutableStateOf(0.0) }
    val tLat = remember { mutableStateOf(0.0) }
    val tLng = remember { mutableStateOf(0.0) }
    // Locality names from geocoding, and recalcLive compares them to choose the zone.
    val fLoc = remember { mutableStateOf("") }
    val tLoc = remember { mutableStateOf("") }
    // Holds the server preview result, which resetPriceState clears whenever an address changes.
    val srvPrice = remember { mutableStateOf(0) }
    val srvDist = remember { mutableStateOf(0.0) }
    val srvZone = remember { mutableStateOf("") }
    val srvChain = remember { mutableStateOf("") }
    // Holds the local estimate, which recalcLive rewrites on every run.
    val livePrice = remember { mutableStateOf(0) }
    val liveDist = remember { mutableStateOf(0.0) }
    val liveZone = remember { mutableStateOf("") }
    val liveTariff = remember { mutableStateOf<TariffInfo?>(null) }
    val liveChain = remember { mutableStateOf("") }
    val serverTariffs = remember { mutableStateOf(emptyList<TariffInfo>()) }
    val serverPerks = remember { mutableStateOf(emptyList<PerkItem>()) }
    val selectedPerks = remember { mutableStateOf(emptyList<String>()) }
    // These are default night hours, used until nightSettings answers, so night means hours 22
    // through 5.
    val nightStart = remember { mutableIntStateOf(22) }
    val nightEnd = remember { mutableIntStateOf(6) }
    // Counts geocode requests, and each call takes the next number so older answers can be
    // recognised.
    val geoReq = remember { mutableIntStateOf(0) }
    val geocoding = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val createdInfo = remember { mutableStateOf<CreateOrderResponse?>(null) }
    // A plain holder, not Compose state, so swapping the job causes no recomposition. It is
    // remembered so every recomposition cancels through the same holder.
    val previewJob = remember { Ref.ObjectRef<Job?>() }
    val outlinedFieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = white, unfocusedTextColor = white,
        focusedContainerColor = black2, unfocusedContainerColor = black2,
        cursorColor = red, focusedBorderColor = red, unfocusedBorderColor = border
    )

    // Перки, тарифы и ночные часы — один раз при открытии
    LaunchedEffect(Unit) {
        // All three loads share one try, so an exception in perks also skips tariffs and night
        // hours. A non-2xx response has a null body and keeps the defaults.
        try {
            api.perks().body()?.let { serverPerks.value = it }
            api.tariffsList().body()?.let { serverTariffs.value = it }
            api.nightSettings().body()?.let { n ->
                n["start"]?.let { nightStart.intValue = it }
                n["end"]?.let { nightEnd.intValue = it }
            }
        } catch (_: Exception) { }
    }

    // Tapping outside, pressing back and the cancel button all end in onDismiss.
    AlertDialog(
        onDismissRequest = CreateOrderDismissAction(onDismiss),
        confirmButton = {
            CreateOrderDialogActions(
                onDismiss, reload, ctx, scope, createdInfo, from, to, clientPhone, isLoading, this@CreateOrderDialog,
                selectedPerks, fLat, fLng, tLat, tLng, desc, clientName
            )()
        },
        dismissButton = { CreateOrderCancelButton(onDismiss)() },
        title = NewOrderTitle.content,
        text = {
            CreateOrderDialogContent(
                outlinedFieldColors, from, fromSuggest, fLat, fLng, fLoc, srvPrice, srvDist, srvZone, srvChain, livePrice,
                scope, geocoding, tLat, tLng, tLoc, liveDist, liveZone, serverTariffs, liveTariff, liveChain, nightStart,
                nightEnd, serverPerks, selectedPerks, previewJob, this@CreateOrderDialog, to, geoReq, toSuggest, desc,
                clientName, clientPhone, serverPerks.value.map { it.name to it.price }, createdInfo, isLoading
            )()
        },
        containerColor = black2
    )
}

/** Адрес изменён — сбрасываем серверную и live-цену. */
fun resetPriceState(
    srvPrice: MutableState<Int>,
    srvDist: MutableState<Double>,
    srvZone: MutableState<String>,
    srvChain: MutableState<String>,
    livePrice: MutableState<Int>
) {
    // Among the live values, only livePrice is cleared here, and liveDist, liveZone and liveChain
    // are rewritten by the next recalcLive.
    srvPrice.value = 0
    srvDist.value = 0.0
    srvZone.value = ""
    srvChain.value = ""
    livePrice.value = 0
}

// ── Адресный сервис: GET /geo/suggest?q= → {"suggestions":[...]}, GET /geo/geocode?q= → {"lat","lng","locality"} ──
private val geoClient = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()

/**
 * The OkHttp call blocks, so callers run it on Dispatchers.IO. A non-2xx status returns null, and
 * a 2xx with no body makes the JSONObject constructor throw, which the callers catch. use closes
 * the response in every case.
 */
private fun geoGet(path: String, query: String): JSONObject? {
    // The query is URL-encoded as UTF-8, so "a b&c" is sent as "a+b%26c".
    val url = serverUrl("https://geocoder.example/geo/$path?q=" + URLEncoder.encode(query, "UTF-8"))
    return geoClient.newCall(Request.Builder().url(url).build()).execute().use {
        if (it.isSuccessful) JSONObject(it.body?.string() ?: "") else null
    }
}

/** Подсказки адресов для текста query; cb получает список на главном потоке, при ошибке — ничего. */
fun fetchSuggest(scope: CoroutineScope, query: String, cb: (List<String>) -> Unit) {
    scope.launch(Dispatchers.IO) {
        try {
            // A null response or a missing "suggestions" array ends the coroutine without calling
            // back, so the old suggestions stay.
            val arr = geoGet("suggest", query)?.optJSONArray("suggestions") ?: return@launch
            val list = List(arr.length()) { arr.getString(it) }
            // The list is passed to applySuggestions on the main thread, because the callback
            // writes Compose state.
            withContext(Dispatchers.Main) { applySuggestions(cb, list) }
        } catch (_: Exception) { }
    }
}

/** Точка и населённый пункт адреса; ответ устаревшего запроса отбрасывается, ошибка — это 0.0, 0.0, "". */
fun geocode(scope: CoroutineScope, geoReq: MutableIntState, query: String, cb: (Double, Double, String) -> Unit) {
    // The counter is incremented before launching, so any later call gets a higher number than
    // this one. That number and geoReq both go to the notify helpers.
    val my = ++geoReq.intValue
    scope.launch(Dispatchers.IO) {
        val r = try {
            // lat and lng are required, and getDouble throws if either is missing, which yields
            // null. locality is optional and defaults to "".
            geoGet("geocode", query)?.let { Triple(it.getDouble("lat"), it.getDouble("lng"), it.optString("locality", "")) }
        } catch (_: Exception) { null }
        withContext(Dispatchers.Main) {
            // A failure still reports back through notifyGeocodeEmpty, so the caller learns that
            // the lookup ended.
            if (r != null) notifyGeocode(my, geoReq, cb, r.first, r.second, r.third) else notifyGeocodeEmpty(my, geoReq, cb)
        }
    }
}

/** Локальная оценка цены («≈»): прямая по карте, зона по населённым пунктам, тариф зоны, ночь, перки. */
fun recalcLive(
    fLat: MutableState<Double>,
    fLng: MutableState<Double>,
    tLat: MutableState<Double>,
    tLng: MutableState<Double>,
    fLoc: MutableState<String>,
    tLoc: MutableState<String>,
    liveDist: MutableState<Double>,
    liveZone: MutableState<String>,
    serverTariffs: MutableState<List<TariffInfo>>,
    liveTariff: MutableState<TariffInfo?>,
    livePrice: MutableState<Int>,
    liveChain: MutableState<String>,
    nightStart: MutableIntState,
    nightEnd: MutableIntState,
    serverPerks: MutableState<List<PerkItem>>,
    selectedPerks: MutableState<List<String>>
) {
    // Any zero coordinate clears the estimate and its breakdown.
    if (fLat.value == 0.0 || fLng.value == 0.0 || tLat.value == 0.0 || tLng.value == 0.0) {
        livePrice.value = 0
        liveChain.value = ""
        return
    }
    // Haversine straight-line distance with an Earth radius of 6371 km.
    val dLat = Math.toRadians(tLat.value - fLat.value)
    val dLng = Math.toRadians(tLng.value - fLng.value)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(fLat.value)) * cos(Math.toRadians(tLat.value)) * sin(dLng / 2).pow(2)
    // Rounded to 0.1 km, so 12.34 becomes 123.4, then 123, then 12.3.
    val dist = Math.round(6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a)) * 10) / 10.0
    liveDist.value = dist
    // Equal localities, ignoring case, give "city" at any distance, and two empty localities also
    // count as equal. Otherwise 30 km or less is "suburb" and anything farther is "intercity".
    liveZone.value = if (fLoc.value.equals(tLoc.value, ignoreCase = true)) "city" else if (dist <= 30) "suburb" else "intercity"
    // The first tariff whose zoneType matches is used, and with no match the estimate is cleared.
    val t = serverTariffs.value.firstOrNull { it.zoneType == liveZone.value }
    liveTariff.value = t
    if (t == null) {
        livePrice.value = 0
        liveChain.value = ""
        return
    }
    val h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    // When start is greater than end, the window wraps midnight, so 22 and 6 mark hours 22, 23 and
    // 0 to 5 as night. When start is less than end, 1 and 5 mark hours 1 to 4, and equal values
    // never mark night.
    val night = if (nightStart.intValue > nightEnd.intValue) h >= nightStart.intValue || h < nightEnd.intValue
        else h >= nightStart.intValue && h < nightEnd.intValue
    val ride = t.price + t.perKm * dist
    val perks = serverPerks.value.filter { it.name in selectedPerks.value }
    // The night multiplier applies to the ride only, and perks are added after it. For example,
    // price 100, perKm 20 and 5.0 km give a ride of 200, night ×1.5 gives 300, and a 50 perk gives
    // 350.
    livePrice.value = (ride * (if (night) t.nightMult else 1.0) + perks.sumOf { it.price }).toInt()
    // The night item shows only the surcharge, ride × (mult − 1), which is 100 in the example
    // above.
    val items = listOf(PriceBreakdownItem(t.name, t.price), PriceBreakdownItem("$dist км", t.perKm * dist)) +
        (if (night) listOf(PriceBreakdownItem("Ночь ×${t.nightMult}", ride * (t.nightMult - 1))) else emptyList()) +
        perks.map { PriceBreakdownItem(it.name, it.price) }
    // Items are joined with an arrow between them and formatted by PriceBreakdownLabel.
    liveChain.value = items.joinToString(" \u2192 ", transform = PriceBreakdownLabel)
}

/** Серверная цена: прежний запрос отменяется, новый уходит, только когда известны обе точки. */
fun fetchServerPreview(
    previewJob: Ref.ObjectRef<Job?>,
    scope: CoroutineScope,
    fLat: MutableState<Double>,
    tLat: MutableState<Double>,
    srvPrice: MutableState<Int>,
    srvDist: MutableState<Double>,
    srvZone: MutableState<String>,
    srvChain: MutableState<String>,
    activity: MainActivity,
    selectedPerks: MutableState<List<String>>,
    from: MutableState<String>,
    to: MutableState<String>,
    fLng: MutableState<Double>,
    tLng: MutableState<Double>
) {
    // The old request is cancelled before the coordinate check, so removing a point also stops a
    // pending preview.
    previewJob.element?.cancel()
    if (fLat.value == 0.0 || fLng.value == 0.0 || tLat.value == 0.0 || tLng.value == 0.0) return
    // The new job is stored so that the next call can cancel it.
    previewJob.element = scope.launch {
        activity.fetchServerPreview(
            to.value, from.value, tLat.value, tLng.value, fLat.value, fLng.value, selectedPerks.value,
            srvPrice, srvDist, srvZone, srvChain
        )
    }
}

/** Российский мобильный: +7, 8 или 7, затем 9 и ещё девять цифр; пробелы, скобки и дефисы допустимы. */
fun ruPhoneValid(phone: MutableState<String>) = Regex("""(\+7|8|7)[\s()-]*9([\s()-]*\d){9}""").matches(phone.value.trim())

/**
 * Success needs both a 2xx status and success true in the body. createdInfo is then set to the
 * body, and reload runs.
 */
fun showCreateOrderResult(
    resp: Response<CreateOrderResponse>,
    reload: () -> Unit,
    ctx: Context,
    createdInfoState: MutableState<CreateOrderResponse?>
) {
    val body = resp.body()
    if (resp.isSuccessful && body?.success == true) {
        createdInfoState.value = body
        reload()
    } else {
        // An empty server error message falls back to the generic text, just as a missing one
        // does.
        Toast.makeText(ctx, body?.error?.ifEmpty { null } ?: "Ошибка, попробуйте ещё раз", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Shown when the create request itself fails, as distinct from a server answer that reports
 * failure.
 */
fun showCreateOrderError(ctx: Context) {
    Toast.makeText(ctx, "Ошибка сети, попробуйте ещё раз", Toast.LENGTH_SHORT).show()
}
