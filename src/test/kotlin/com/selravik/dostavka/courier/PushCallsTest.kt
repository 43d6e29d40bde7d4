/*
 * Drives the messaging service's onMessageReceived and onNewToken directly and checks what the
 * courier app does with each push. In the background it posts notifications, while the app is open
 * it shows toasts, and the tests also cover status overlays, the incoming-call screens and the
 * stored FCM token. push builds a RemoteMessage from a Bundle of gcm-style keys, runs it on its
 * own thread and then idles the main looper, so UI work the push posted is finished before any
 * assertion. notifications and posted read the notification manager's shadow, so a check sees
 * every notification posted so far in the test, not only the last one.
 */
package com.selravik.dostavka.courier

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushCallsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built once per test instance through Robolectric's service controller, so the service's
     * onCreate has run before the first push reaches it.
     */
    private val service by lazy { Robolectric.buildService(PremiumMessagingService::class.java).create().get() }

    @Before
    fun quiet() {
        server.version.remove("apps")   // no update dialog over the screens
        // Tests that need the foreground path either launch the activity or set appVisible
        // themselves.
        MainActivity.appVisible = false
    }

    /** Delivers a push as FCM does, on a background thread; [n] is the notification payload (title to body). */
    private fun push(vararg data: Pair<String, String>, n: Pair<String, String>? = null) {
        val b = Bundle()
        data.forEach { (k, v) -> b.putString(k, v) }
        // gcm.n.e set to "1" marks the bundle as carrying a notification part, as FCM does, so the
        // message's notification title and body come from gcm.n.title and gcm.n.body.
        n?.let { b.putString("gcm.n.e", "1"); b.putString("gcm.n.title", it.first); b.putString("gcm.n.body", it.second) }
        // Resolving the lazy service here keeps its creation on the test thread rather than inside
        // the worker thread.
        val s = service
        // join waits for onMessageReceived to return, and only then does idle drain whatever it
        // posted to the main looper.
        Thread { s.onMessageReceived(RemoteMessage(b)) }.apply { start(); join() }
        idle()
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * With text null only the title has to match. Because any posted notification counts,
     * notifications from earlier pushes in the same test still satisfy later checks.
     */
    private fun posted(title: String, text: String? = null) = notifications().any {
        it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title &&
            (text == null || it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == text)
    }

    @Test
    fun backgroundPushPostsNotificationThatOpensApp() {
        // The push carries both data and notification keys, and the assertions require the
        // notification's title and body to be the ones shown.
        push("title" to "Данные", "body" to "из data", n = "Новый заказ" to "Заказ №107")
        val n = notifications().single()
        assertEquals("premium_orders", n.channelId)
        assertTrue(posted("Новый заказ", "Заказ №107"))
        n.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // A data-only push must fall back to the data title and body, and a push with no keys at
        // all must be posted under the title PREMIUM.
        push("title" to "Данные", "body" to "из data")
        assertTrue(posted("Данные", "из data"))
        push()
        assertTrue(posted("PREMIUM"))
    }

    @Test
    fun pushWhileAppOpenShowsToast() {
        // Launching puts the activity in the foreground, so the push is expected to become a toast
        // with no notification.
        launch()
        push("title" to "Новый заказ", "body" to "Заказ №107")
        assertEquals("📦 Новый заказ\nЗаказ №107", toast())
        assertTrue(notifications().isEmpty())
    }

    @Test
    fun statusPushesRaiseAndDropOverlayAndReload() {
        val me = server.courier(1)!!
        me.addProperty("status", "suspended")
        launch(1, "Иван Петров", "AB12")
        waitText("⛔ Отстранение")
        click("Профиль")
        waitText("Штрафы: 200₽")

        // The server records are changed before the push. The push title alone raises the block
        // overlay, and only the reload that follows can bring the fines down to 0₽.
        me.addProperty("status", "blocked")
        server.fines.forEach { it.addProperty("status", "paid") }
        push("title" to "🚫 Блокировка", "body" to "Нарушение правил")
        assertTrue(has("🚫 Блокировка"))
        assertTrue(has("Нарушение правил"))
        assertFalse(has("⛔ Отстранение"))
        waitText("Штрафы: 0₽")

        me.addProperty("status", "active")
        // This restore push has no body, and the overlay is awaited rather than asserted because
        // it only disappears once the app has reloaded the new status.
        push("title" to "✅ Восстановлен")
        waitFor("no overlay") { !has("🚫 Блокировка") && !has("⛔ Отстранение") }
    }

    @Test
    fun newTokenIsKeptAndSentWithSavedLogin() {
        // A login saved in the premium preferences lets the new token be sent for courier 1
        // without opening any screen.
        app.getSharedPreferences("premium", 0).edit().putInt("id", 1).putString("code", "AB12").commit()
        service.onNewToken("tok-1")
        assertEquals("tok-1", MainActivity.fcmToken)
        waitFor("token on the server") { server.tokens[1] == "tok-1" }
    }

    @Test
    fun callPushRingsAndCallScreensAcceptMuteEndDecline() {
        launch(1, "Иван Петров", "AB12")
        waitText("Мои заказы")
        // After login the call manager must already be connected under the call id 111-00001.
        assertEquals("111-00001", CallManager.callId)
        push("type" to "call_incoming", "caller" to "Диспетчер Анна")
        // A call push makes no toast even though the app is open; it posts a call-category
        // notification instead.
        assertNull(toast())
        val n = notifications().single()
        assertEquals(Notification.CATEGORY_CALL, n.category)
        assertTrue(posted("📞 Входящий звонок", "Звонит: Диспетчер Анна"))
        // savedIntent is the Intent behind the notification's PendingIntent. It is handed to the
        // running activity through newIntent instead of being sent.
        val open = shadowOf(n.contentIntent).savedIntent

        controller.newIntent(open); idle()
        assertTrue(has("📞 Входящий звонок"))
        assertTrue(has("Диспетчер Анна"))
        click("Принять")
        assertFalse(has("📞 Входящий звонок"))
        assertTrue(has("00:00"))
        // 2.5 s of looper time must read 00:02, so the timer shows whole elapsed seconds.
        advance(2500)
        assertTrue(has("00:02"))
        click("Микрофон")
        assertTrue(has("Без звука"))
        click("Завершить")
        assertFalse(has("Диспетчер Анна"))

        // The same intent is reused to bring the incoming-call screen back, this time to check the
        // decline path.
        controller.newIntent(open); idle()
        click("Отклонить")
        assertFalse(has("Диспетчер Анна"))
    }

    @Test
    fun pushTitleSetsBlockStatus() {
        // Pushes a title with the body "причина" and reads the block status that push leaves
        // behind.
        fun status(title: String): String? { push("title" to title, "body" to "причина"); return MainActivity.blockedStatus }
        assertEquals("on_vacation", status("🌴 Отпуск"))
        assertEquals("suspended", status("⛔ Отстранение"))
        assertEquals("blocked", status("🚫 Блокировка"))
        assertEquals("причина", MainActivity.blockedReason)
        // Traced expectations: "Работа разрешена" leaves an existing block in place, and only "✅
        // Восстановлен" clears both status and reason. A parent block then survives an ordinary
        // push and is lifted only by "Работа разрешена".
        assertEquals("blocked", status("Работа разрешена"))
        assertNull(status("✅ Восстановлен"))
        assertNull(MainActivity.blockedReason)
        assertEquals("parent_blocked", status("Работа запрещена родителем"))
        assertEquals("parent_blocked", status("Новый заказ"))
        assertNull(status("Работа разрешена"))
    }

    @Test
    fun openAppToastsOnlyOrdinaryPushes() {
        // Marks the app as visible without launching it, so each push below takes the foreground
        // path.
        MainActivity.appVisible = true
        // A conference call with no caller key is expected to name Администратор as the caller.
        push("type" to "call_conference")
        assertTrue(posted("📞 Входящий звонок", "Звонит: Администратор"))
        push("type" to "kids_bind_request", "title" to "Заявка от родителя")
        assertTrue(posted("Заявка от родителя"))
        push("title" to "Доступна новая версия")
        assertTrue(posted("Доступна новая версия"))
        // Call, bind-request and new-version pushes all post notifications even while the app is
        // visible, and none of them toasts.
        assertNull(toast())
        // A title with no body is toasted as the title alone and is not posted.
        push("title" to "Без текста")
        assertEquals("📦 Без текста", toast())
        assertFalse(posted("Без текста"))
    }

    @Test
    fun callManagerStateChanges() {
        CallManager.connect("111-00001", "courier", 1)
        CallManager.onIncomingCall("Анна")
        CallManager.acceptCall()
        assertFalse(CallManager.incomingCall)
        assertTrue(CallManager.callActive)
        // With exact ticks 65 s would read 01:05; the regex accepts anything from 01:00 to 01:09.
        advance(65_000)   // the looper runs each tick a little late, as a busy main thread does
        assertTrue(CallManager.callTimer, CallManager.callTimer.matches(Regex("01:0\\d")))
        CallManager.toggleMute()
        // Ending the call is expected to clear mute as well, and the timer must not keep running
        // afterwards.
        CallManager.endCall()
        assertFalse(CallManager.callActive)
        assertFalse(CallManager.muted)
        advance(2000)
        assertEquals("00:00", CallManager.callTimer)

        CallManager.onIncomingCall("Анна")
        CallManager.acceptCall()
        // disconnect must end an active call and drop the call id.
        CallManager.disconnect()
        assertFalse(CallManager.callActive)
        assertNull(CallManager.callId)
    }
}
