// Stand-in for the courier app's backend, update host, photo service and address service, all served by
// one local HTTP server (the app rewrites every host to it). Used by the tests in-process
// (CourierServer.start / reset / stop / state) and by the README's start command:
//   main class stubs.CourierServerKt, args: [port, default 8080] [seed file, default stubs/data.json].
// Every reply is computed from the in-memory state, which is loaded from the seed file (stubs/data.json).
package stubs

import com.google.gson.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.LocalTime
import kotlin.math.*

private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

private fun JsonObject.str(k: String): String? = get(k)?.takeIf { it.isJsonPrimitive }?.asString
private fun JsonObject.dbl(k: String): Double? = str(k)?.trim()?.toDoubleOrNull()
private fun JsonObject.int(k: String): Int? = dbl(k)?.toInt()
private fun JsonObject.bool(k: String) = str(k) == "true"
private fun JsonObject.list(k: String): List<JsonObject> = (get(k) as? JsonArray)?.map { it.asJsonObject } ?: emptyList()
private fun JsonObject.put(k: String, v: Any?) = add(k, el(v))
private fun JsonObject.pick(vararg keys: String) = JsonObject().also { o -> keys.forEach { k -> get(k)?.let { o.add(k, it.deepCopy()) } } }
private fun JsonObject.free() = str("status") == "new" && (int("courier_id") ?: 0) == 0

/** Kotlin value -> JSON; whole doubles are written as integers (1500.0 -> 1500). */
private fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is Double -> if (v % 1.0 == 0.0 && abs(v) < 1e15) JsonPrimitive(v.toLong()) else JsonPrimitive(v)
    is Map<*, *> -> JsonObject().apply { v.forEach { (k, x) -> add(k.toString(), el(x)) } }
    is Iterable<*> -> JsonArray().apply { v.forEach { add(el(it)) } }
    else -> gson.toJsonTree(v)
}
private fun obj(vararg p: Pair<String, Any?>) = el(mapOf(*p)) as JsonObject
private fun now() = LocalDateTime.now().withNano(0).toString().replace('T', ' ')
private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
private fun form(s: String?) = s.orEmpty().split('&').filter { it.isNotEmpty() }
    .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=', "")) }
private fun haversine(la1: Double, lo1: Double, la2: Double, lo2: Double): Double {
    val dLa = Math.toRadians(la2 - la1); val dLo = Math.toRadians(lo2 - lo1)
    val a = sin(dLa / 2).pow(2) + cos(Math.toRadians(la1)) * cos(Math.toRadians(la2)) * sin(dLo / 2).pow(2)
    return 6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

private class Resp(val code: Int, val bytes: ByteArray, val type: String = "application/json; charset=utf-8")
private class Reply(val resp: Resp) : RuntimeException()
private fun json(v: Any?, code: Int = 200) = Resp(code, gson.toJson(el(v)).toByteArray(Charsets.UTF_8))
private fun ok(vararg extra: Pair<String, Any?>) = json(obj("success" to true, *extra))
private fun fail(msg: String, code: Int = 200) = json(obj("success" to false, "error" to msg), code)

/** One request: query, JSON / form / multipart body fields (all readable via [param]) and uploaded files. */
private class Req(val ex: HttpExchange) {
    val method: String = ex.requestMethod
    val path: String = ex.requestURI.path.trimEnd('/')
    val query = form(ex.requestURI.rawQuery)
    val body = JsonObject()
    val files = mutableMapOf<String, ByteArray>()
    init {
        val raw = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        when {
            type.startsWith("multipart/form-data") -> multipart(raw, type)
            raw.isNotEmpty() -> (runCatching { JsonParser.parseString(String(raw, Charsets.UTF_8)) }.getOrNull() as? JsonObject)
                ?.entrySet()?.forEach { (k, v) -> body.add(k, v) }
        }
    }
    fun param(k: String): String? = body.str(k) ?: query[k]
    fun num(k: String): Double? = param(k)?.trim()?.toDoubleOrNull()

    private fun multipart(raw: ByteArray, type: String) {
        val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
        if (boundary.isEmpty()) return
        for (part in String(raw, Charsets.ISO_8859_1).split("--$boundary").drop(1)) {   // ISO-8859-1 keeps bytes 1:1
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val bytes = part.substringAfter("\r\n\r\n", "").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            if (head.contains("filename=")) files[name] = bytes else body.addProperty(name, String(bytes, Charsets.UTF_8))
        }
    }
}

/** An uploaded photo, kept in memory; also served back at GET [url]. */
class Upload(val orderId: Int, val courierId: Int, val type: String, val url: String, val bytes: ByteArray)

/** The server's whole in-memory state; the seed lists are the JSON objects of data.json, changed in place. */
class State(private val seed: JsonObject) {
    private fun arr(k: String) = (seed.get(k) as? JsonArray)?.map { it.asJsonObject }?.toMutableList() ?: mutableListOf()
    val couriers = arr("couriers"); val orders = arr("orders"); val fines = arr("fines")
    val perks = arr("perks"); val tariffs = arr("tariffs"); val addresses = arr("addresses")
    val night: JsonObject = seed.getAsJsonObject("night") ?: JsonObject()
    val version: JsonObject = seed.getAsJsonObject("version") ?: JsonObject()
    val applications = mutableListOf<JsonObject>()   // POST /courier/apply bodies, plus id/status/created_at
    val uploads = mutableListOf<Upload>()            // photos in arrival order
    val gps = mutableMapOf<Int, JsonObject>()        // last point per courier id
    val tokens = mutableMapOf<Int, String>()         // FCM token per courier id
    fun courier(id: Int?) = couriers.find { it.int("id") == id }
    fun order(id: Int?) = orders.find { it.int("id") == id }
}

object CourierServer {
    lateinit var state: State; private set
    var dataPath = "stubs/data.json"
    /** Test hook: the local hour used for the night surcharge; null = the clock. reset() clears it. */
    var hour: Int? = null
    private var server: HttpServer? = null
    val port: Int get() = server?.address?.port ?: 0

    /** Loads the seed and listens on 127.0.0.1:[port] (0 = any free port); returns the bound port.
     *  If already running, returns the running port and leaves the state alone. */
    @Synchronized fun start(port: Int = 0, data: String = dataPath): Int {
        if (server != null) return this.port
        dataPath = data; reset()
        server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { handle(it) }; start()
        }
        return this.port
    }
    @Synchronized fun stop() { server?.stop(0); server = null }
    /** Reloads the seed file into a fresh state (drops uploads, gps, tokens, applications). */
    @Synchronized fun reset() { state = State(JsonParser.parseString(File(dataPath).readText()).asJsonObject); hour = null }

    private fun handle(ex: HttpExchange) {
        val resp = try { synchronized(this) { route(Req(ex)) } } catch (r: Reply) { r.resp } catch (e: Exception) { fail("Ошибка сервера: $e", 500) }
        ex.responseHeaders.set("Content-Type", resp.type)
        ex.sendResponseHeaders(resp.code, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
        ex.responseBody.use { it.write(resp.bytes) }
    }

    private fun route(r: Req): Resp {
        var g = listOf<String>()
        fun on(method: String, pattern: String): Boolean {
            if (r.method != method) return false
            g = Regex(pattern).matchEntire(r.path)?.groupValues?.drop(1) ?: return false
            return true
        }
        fun id(i: Int = 0) = g[i].toInt()
        val s = state
        return when {
            on("POST", "/courier/login") -> login(r)
            on("POST", "/courier/apply") -> application(r)
            on("GET", "/courier/orders") -> available(r)
            on("GET", "/courier/my-orders/(\\d+)") -> { auth(r, id())
                json(obj("orders" to s.orders.filter { it.int("courier_id") == id() && it.str("status") != "delivered" })) }
            on("GET", "/courier/history/(\\d+)") -> { auth(r, id())
                json(obj("orders" to s.orders.filter { it.int("courier_id") == id() && it.str("status") == "delivered" })) }
            on("GET", "/courier/fines/(\\d+)") -> { auth(r, id())
                json(obj("fines" to s.fines.filter { it.int("courier_id") == id() }
                    .map { it.pick("id", "amount", "reason", "created_at", "order_id", "status", "paid_at") }, "total" to finesTotal(id()))) }
            on("GET", "/courier/stats/(\\d+)") -> stats(auth(r, id()))
            on("GET", "/courier/profile/(\\d+)") -> json(obj("success" to true, "courier" to auth(r, id()).pick("id", "name", "phone",
                "email", "code", "debt", "fines", "debt_limit", "status", "status_reason", "suspended_until", "permissions", "vehicle", "age",
                "parent_approved", "parent_blocked", "passport_code", "photo", "rating", "rating_count").also { it.put("fines", finesTotal(id())) }))
            on("POST", "/courier/order/(\\d+)/accept") -> accept(r, id())
            on("POST", "/courier/order/(\\d+)/status") -> setStatus(r, id())
            on("POST", "/courier/order/(\\d+)/decline") -> decline(r, id())
            on("POST", "/courier/order/(\\d+)/buyout") -> { val o = mine(r, id()); val a = r.num("amount")
                if (a == null || a < 0) fail("Неверная сумма") else { o.put("buyout_amount", a); ok() } }
            on("POST", "/courier/order/(\\d+)/photo") -> photo(r, id())
            on("POST", "/courier/stop/(\\d+)/(\\d+)") -> stopStatus(r, id(0), id(1))
            on("POST", "/courier/gps") -> { val c = auth(r); val lat = r.num("lat"); val lng = r.num("lng")
                if (lat == null || lng == null) fail("Нет координат") else {
                    s.gps[c.int("id")!!] = obj("courier_id" to c.int("id"), "lat" to lat, "lng" to lng, "speed" to r.num("speed"),
                        "bearing" to r.num("bearing"), "at" to now()); ok() } }
            on("POST", "/fcm/token") -> { val c = auth(r); val t = r.param("token")
                if (t.isNullOrBlank()) fail("Нет токена") else { s.tokens[c.int("id")!!] = t; ok() } }
            on("POST", "/courier/profile/(\\d+)/age") -> { val c = auth(r, id()); val a = r.param("age")?.trim()?.toIntOrNull()
                if (a == null || a !in 10..100) fail("Неверный возраст") else { c.put("age", a); ok() } }
            on("GET", "/courier/perks") -> json(s.perks)
            on("GET", "/courier/tariffs") -> json(s.tariffs)
            on("GET", "/site/night") -> json(s.night)
            on("POST", "/client/order/preview") -> quote(r)?.let { ok(*it.fields()) } ?: fail("Нет координат")
            on("POST", "/client/order") -> createOrder(r)
            on("GET", "/apk/version.json") -> version(r)
            on("GET", "/apk/courier.apk") -> apkFile().takeIf { it.isFile }
                ?.let { Resp(200, it.readBytes(), "application/vnd.android.package-archive") } ?: fail("Нет файла", 404)
            on("GET", "/geo/suggest") -> { val q = r.param("q")?.trim().orEmpty()
                json(obj("suggestions" to if (q.isEmpty()) emptyList() else s.addresses.mapNotNull { it.str("address") }.filter { it.contains(q, true) }.take(5))) }
            on("GET", "/geo/geocode") -> { val q = r.param("q")?.trim().orEmpty()
                val a = s.addresses.find { it.str("address").equals(q, true) } ?: s.addresses.find { q.isNotEmpty() && it.str("address")?.contains(q, true) == true }
                if (a == null) fail("Адрес не найден", 404) else json(a.pick("lat", "lng", "locality")) }
            else -> fail("Не найдено: ${r.method} ${r.path}", 404)
        }
    }

    // ---- couriers ----
    /** The courier named by [id] (path) or courier_id / user_id, whose code (case-insensitive) matches; else HTTP 401. */
    private fun auth(r: Req, id: Int? = null): JsonObject {
        val c = state.courier(id ?: (r.num("courier_id") ?: r.num("user_id"))?.toInt())
        val code = r.param("code")
        if (c == null || code == null || code.uppercase() != c.str("code")?.uppercase()) throw Reply(fail("Неверный курьер или код", 401))
        return c
    }
    /** The order [oid], which must be assigned to the authenticated courier. */
    private fun mine(r: Req, oid: Int): JsonObject {
        val c = auth(r); val o = state.order(oid) ?: throw Reply(fail("Заказ не найден"))
        if (o.int("courier_id") != c.int("id")) throw Reply(fail("Это не ваш заказ"))
        return o
    }
    private fun finesTotal(id: Int?) = state.fines.filter { it.int("courier_id") == id && it.str("status") == "active" }.sumOf { it.dbl("amount") ?: 0.0 }
    private fun overLimit(c: JsonObject) = (c.dbl("debt") ?: 0.0) > (c.dbl("debt_limit") ?: 0.0)
    private fun minor(c: JsonObject) = (c.int("age") ?: 0) < 18

    private fun login(r: Req): Resp {
        val code = r.param("code")?.trim()?.uppercase()
        val c = state.couriers.find { code != null && it.str("code")?.uppercase() == code } ?: return fail("Неверный код")
        r.param("device_id")?.let { c.put("device_id", it) }
        return ok("courier" to c.pick("id", "name", "phone", "vehicle", "permissions", "status", "status_reason", "suspended_until", "ban_reason", "parent_blocked"))
    }
    private fun application(r: Req): Resp {
        if (r.param("name").isNullOrBlank() || r.param("phone").isNullOrBlank()) return fail("Укажите имя и телефон")
        val a = r.body.deepCopy(); val id = state.applications.size + 1
        a.put("id", id); a.put("status", "pending"); a.put("created_at", now()); state.applications += a
        return ok("id" to id)
    }
    /** Hidden rule: an available order flagged adult_only is hidden from a courier under 18 (unknown age counts as under 18). */
    private fun available(r: Req): Resp {
        val c = auth(r)
        val (hidden, shown) = state.orders.filter { it.free() }.partition { it.bool("adult_only") && minor(c) }
        return json(obj("orders" to shown, "blocked_by_debt" to overLimit(c),
            "hidden" to obj("count" to hidden.size, "zones" to hidden.groupingBy { it.str("zone") ?: "city" }.eachCount(),
                "reasons" to if (hidden.isEmpty()) emptyList() else listOf("Возраст 18+")), "age_restricted" to minor(c)))
    }
    private fun stats(c: JsonObject): Resp {
        val id = c.int("id")
        val earned = (c.dbl("earned_base") ?: 0.0) + state.orders.filter { it.int("courier_id") == id && it.str("status") == "delivered" }
            .sumOf { it.dbl("total_price") ?: 0.0 }
        val debt = c.dbl("debt") ?: 0.0; val fines = finesTotal(id)
        return json(obj("earned" to earned, "debt" to debt, "fines" to fines, "net" to earned - debt - fines, "limit" to (c.dbl("debt_limit") ?: 0.0)))
    }

    // ---- orders ----
    private fun accept(r: Req, oid: Int): Resp {
        val c = auth(r); val o = state.order(oid) ?: return fail("Заказ не найден")
        return when {
            !o.free() -> fail("Заказ уже занят")
            c.str("status") == "blocked" -> fail("Аккаунт заблокирован")
            overLimit(c) -> fail("Долг превышает лимит")
            o.bool("adult_only") && minor(c) -> fail("Заказ только для 18+")
            else -> { o.put("status", "accepted"); o.put("courier_id", c.int("id")); o.put("accepted_at", now()); ok() }
        }
    }
    private val next = mapOf("accepted" to setOf("picked_up"), "picked_up" to setOf("in_transit", "delivered"), "in_transit" to setOf("delivered"))
    private fun setStatus(r: Req, oid: Int): Resp {
        val o = mine(r, oid); val from = o.str("status")
        val to = r.param("status").let { if (it == "in_delivery") "picked_up" else it }
        return when {
            to !in next[from].orEmpty() -> fail("Нельзя сменить статус: $from → $to")
            to == "picked_up" && o.str("pickup_photo").isNullOrEmpty() || to == "delivered" && o.str("delivery_photo").isNullOrEmpty() -> fail("Нет фото")
            else -> { o.put("status", to); if (to == "delivered") o.put("delivered_at", now()); ok() }
        }
    }
    private fun decline(r: Req, oid: Int): Resp {
        val o = mine(r, oid)
        if (o.str("status") == "delivered") return fail("Заказ уже доставлен")
        o.put("status", "new"); o.put("courier_id", null)
        val reasons = o.get("decline_reasons") as? JsonArray ?: JsonArray().also { o.add("decline_reasons", it) }
        reasons.add(r.param("reason") ?: "")
        return ok()
    }
    private fun stopStatus(r: Req, oid: Int, idx: Int): Resp {
        val o = mine(r, oid); val stops = o.list("stops"); val st = stops.getOrNull(idx) ?: return fail("Нет такой точки")
        if (r.param("status") != "picked_up") return fail("Неверный статус точки")
        if (st.str("photo").isNullOrEmpty()) return fail("Нет фото")
        st.put("status", "picked_up")
        if (stops.all { it.str("status") == "picked_up" } && o.str("status") == "accepted") o.put("status", "picked_up")
        return ok()
    }
    private fun photo(r: Req, oid: Int): Resp {
        val o = mine(r, oid); val type = r.param("type")
        if (type != "pickup" && type != "delivery") return fail("Неверный тип фото")
        val bytes = r.files["photo"]?.takeIf { it.isNotEmpty() } ?: return fail("Нет фото")
        val url = "/uploads/order${oid}_${type}_${state.uploads.size + 1}.jpg"
        state.uploads += Upload(oid, o.int("courier_id") ?: 0, type, url, bytes)
        o.put("${type}_photo", url)
        if (type == "pickup" && o.str("order_type") == "multi_shop") o.list("stops").firstOrNull { it.str("status") != "picked_up" }?.put("photo", url)
        return ok("url" to url)
    }

    // ---- prices (the app computes the same locally) ----
    private class Quote(val price: Int, val zone: String, val km: Double, val tariff: String?, val night: Boolean, val lines: List<JsonObject>, val perks: List<String>) {
        fun fields() = arrayOf<Pair<String, Any?>>("price" to price, "zone" to zone, "distance_km" to km, "tariff_name" to tariff,
            "night_applied" to night, "breakdown" to lines, "price_breakdown" to lines)
    }
    private fun isNight(): Boolean {
        val h = hour ?: LocalTime.now().hour; val a = state.night.int("start") ?: 22; val b = state.night.int("end") ?: 6
        return if (a > b) h >= a || h < b else h in a until b
    }
    private fun locality(lat: Double, lng: Double) =
        state.addresses.minByOrNull { haversine(lat, lng, it.dbl("lat") ?: 0.0, it.dbl("lng") ?: 0.0) }?.str("locality") ?: ""
    /** perks: a JSON array, or a string holding one ("[\"Выкуп\"]"), or a comma list. */
    private fun perkNames(e: JsonElement?): List<String> {
        val arr = e as? JsonArray ?: e?.takeIf { it.isJsonPrimitive }?.asString?.trim()?.let { s ->
            runCatching { JsonParser.parseString(s) as JsonArray }.getOrNull() ?: JsonArray().apply { s.split(',').forEach { add(it.trim()) } } }
        return arr?.mapNotNull { it.takeIf { it.isJsonPrimitive }?.asString }?.filter { it.isNotBlank() } ?: emptyList()
    }
    private fun line(label: String?, amount: Double) = obj("label" to label, "amount" to Math.round(amount * 100) / 100.0)
    private fun quote(r: Req): Quote? {
        val (fa, fo, ta, to) = listOf("from_lat", "from_lng", "to_lat", "to_lng").map { r.num(it) ?: 0.0 }
        if (listOf(fa, fo, ta, to).any { it == 0.0 }) return null
        val km = Math.round(haversine(fa, fo, ta, to) * 10) / 10.0
        val zone = when { locality(fa, fo).equals(locality(ta, to), true) -> "city"; km <= 30 -> "suburb"; else -> "intercity" }
        val t = state.tariffs.firstOrNull { it.str("zone_type") == zone } ?: throw Reply(fail("Нет тарифа для зоны $zone"))
        val base = t.dbl("price") ?: 0.0; val perKm = t.dbl("per_km") ?: 0.0; val mult = t.dbl("night_mult") ?: 1.0
        val night = isNight()
        val names = perkNames(r.body.get("perks") ?: r.query["perks"]?.let { JsonPrimitive(it) })
        val sel = state.perks.filter { it.str("name") in names }
        val lines = mutableListOf(line(t.str("name"), base), line("$km км", perKm * km))
        if (night) lines += line("Ночь ×$mult", (base + perKm * km) * (mult - 1))
        sel.forEach { lines += line(it.str("name"), it.dbl("price") ?: 0.0) }
        val price = (base + perKm * km) * (if (night) mult else 1.0) + sel.sumOf { it.dbl("price") ?: 0.0 }
        return Quote(price.toInt(), zone, km, t.str("name"), night, lines, sel.mapNotNull { it.str("name") })
    }
    private fun createOrder(r: Req): Resp {
        val q = quote(r) ?: return fail("Нет координат")
        val cid = r.num("courier_id")?.toInt() ?: 0
        val c = state.courier(cid)?.takeIf { cid > 0 && r.param("courier_code")?.trim()?.uppercase() == it.str("code")?.uppercase() }
        val id = (state.orders.maxOfOrNull { it.int("id") ?: 0 } ?: 0) + 1
        state.orders += obj("id" to id, "description" to r.param("description"), "pickup_address" to r.param("from"),
            "delivery_address" to r.param("to"), "pickup_lat" to r.num("from_lat"), "pickup_lng" to r.num("from_lng"),
            "delivery_lat" to r.num("to_lat"), "delivery_lng" to r.num("to_lng"), "status" to if (c != null) "accepted" else "new",
            "courier_id" to c?.int("id"), "total_price" to q.price, "pickup_photo" to "", "delivery_photo" to "",
            "client_name" to r.param("name"), "client_phone" to r.param("phone"), "buyout_amount" to 0,
            "perks" to q.perks.joinToString(", "), "perks_parsed" to q.perks, "buyout" to q.perks.any { it.contains("выкуп", true) },
            "night_applied" to q.night, "zone" to q.zone, "distance_km" to q.km, "price_breakdown" to q.lines, "tariff_name" to q.tariff,
            "order_code" to "ORD-$id", "order_type" to (r.param("order_type") ?: "delivery"), "issued" to false,
            "stops" to emptyList<Any>(), "items" to emptyList<Any>(), "total_items" to 0, "created_at" to now())
        return ok("id" to id, *q.fields(), "assigned" to (c != null))
    }

    // ---- update host ----
    private fun apkFile() = File(File(dataPath).absoluteFile.parentFile, "courier.apk")
    /** The seeded version file; a url starting with "/" gets this server's address, size = the placeholder's size. */
    private fun version(r: Req): Resp {
        val v = state.version.deepCopy(); val host = r.ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        (v.get("apps") as? JsonObject)?.entrySet()?.forEach { (_, a) -> (a as? JsonObject)?.let {
            val url = it.str("url") ?: return@let
            if (url.startsWith("/")) it.put("url", "http://$host$url")
            if (url.endsWith("/courier.apk") && apkFile().isFile) it.put("size", apkFile().length())
        } }
        return json(v)
    }
}

fun main(args: Array<String>) {
    val port = CourierServer.start(args.getOrNull(0)?.toIntOrNull() ?: 8080, args.getOrNull(1) ?: "stubs/data.json")
    println("Courier stub server (backend, update host, photo and address service): http://127.0.0.1:$port")
}
