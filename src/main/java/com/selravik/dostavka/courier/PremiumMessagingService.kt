/*
 * Handles Firebase Cloud Messaging for the courier app: it creates the notification channel, sends
 * refreshed tokens to the backend, and turns each push into a Toast or a system notification.
 * State is shared through static fields: every push sets needsReload, and keywords in the title
 * update MainActivity.blockedStatus and blockedReason. The channel is created in onCreate, so on
 * API 26 and later it exists before any notification is posted to "premium_orders".
 */
package com.selravik.dostavka.courier

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selravik.dostavka.courier.network.serverUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class PremiumMessagingService : FirebaseMessagingService() {

    companion object {
        const val TAG = "PREMIUM_FCM"
        /**
         * Set to true on every received push; nothing in this class sets it back to false.
         */
        var needsReload = false
    }

    override fun onCreate() {
        super.onCreate()
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(
                "premium_orders",
                "Заказы",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Новые заказы и уведомления"
                enableVibration(true)
                setShowBadge(true)
            }
            getSystemService(NotificationManager::class.java)
                .createNotificationChannel(ch)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Only the first 20 characters of the token are logged.
        Log.d(TAG, "Token: ${token.take(20)}...")
        // Kept in the static field even when no upload happens below.
        MainActivity.fcmToken = token
        try {
            val prefs = getSharedPreferences("premium", MODE_PRIVATE)
            val userId = prefs.getInt("id", 0)
            val code = prefs.getString("code", "") ?: ""
            // Uploads only when a positive user id and a non-empty code are stored; otherwise the
            // token lives only in MainActivity.fcmToken.
            if (userId > 0 && code.isNotEmpty()) {
                // The request runs on its own thread; errors are swallowed, and the response is
                // closed unread to release the connection.
                Thread {
                    try {
                        val body = JSONObject().apply {
                            put("token", token)
                            put("user_type", "courier")
                            put("user_id", userId.toString())
                            put("code", code)
                        }.toString().toRequestBody("application/json".toMediaType())
                        OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS).build()
                            .newCall(Request.Builder()
                                .url(serverUrl("https://courier-backend.example/fcm/token"))
                                .post(body).build()).execute().close()
                    } catch (_: Exception) {}
                }.start()
            }
        } catch (_: Exception) {}
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        Log.d(TAG, "Push received")

        val title: String
        val body: String
        var notifCategory = NotificationCompat.CATEGORY_MESSAGE
        needsReload = true
        // Both call types replace any payload title and body with fixed call text, using
        // data["caller"] or a default name.
        val isCallType = msg.data["type"] == "call_incoming" || msg.data["type"] == "call_conference"
        if (isCallType) {
            title = "📞 Входящий звонок"
            body = "Звонит: ${msg.data["caller"] ?: "Администратор"}"
            notifCategory = NotificationCompat.CATEGORY_CALL
        } else {
            // The title falls back from the notification payload to the data payload to "PREMIUM";
            // the body falls back to an empty string.
            title = msg.notification?.title ?: msg.data["title"] ?: "PREMIUM"
            body = msg.notification?.body ?: msg.data["body"] ?: ""
        }

        // Блокировки — сохраняем в MainActivity
        if (title.contains("Отпуск")) {
            MainActivity.blockedStatus = "on_vacation"
            MainActivity.blockedReason = body
        } else if (title.contains("Отстранение")) {
            MainActivity.blockedStatus = "suspended"
            MainActivity.blockedReason = body
        } else if (title.contains("Блокировка")) {
            MainActivity.blockedStatus = "blocked"
            MainActivity.blockedReason = body
        } else if (title.contains("Восстановлен")) {
            MainActivity.blockedStatus = null
            MainActivity.blockedReason = null
        } else if (title.contains("Работа запрещена родителем")) {
            MainActivity.blockedStatus = "parent_blocked"
            MainActivity.blockedReason = body
        } else if (title.contains("Работа разрешена") && MainActivity.blockedStatus == "parent_blocked") {
            MainActivity.blockedStatus = null
            MainActivity.blockedReason = null
        }

        // Если приложение на экране и это не звонок, заявка от kids или обновление — показываем Toast вместо системного пуша
        val isIgnoredType = msg.data["type"] == "kids_bind_request" ||
            title.contains("Родитель хочет следить") ||
            title.contains("Повторная заявка родителя")
        val isUpdatePush = title.contains("Доступна новая версия") || title.contains("обновить")
        // A visible app shows only a Toast and posts no notification. Pushes arrive on a background
        // thread, so the Toast is posted to the main one.
        if (MainActivity.appVisible && !isCallType && !isIgnoredType && !isUpdatePush) {
            try {
                // For title "A" and body "B" the text is "📦 A\nB"; with an empty body it is "📦 A".
                val toastText = if (body.isNotEmpty()) "📦 $title\n$body" else "📦 $title"
                Handler(Looper.getMainLooper()).post { Toast.makeText(this, toastText, Toast.LENGTH_LONG).show() }
            } catch (_: Exception) {}
            return
        }

        // Открываем приложение при нажатии
        val intent = Intent(this, MainActivity::class.java).apply {
            // With these flags, an existing MainActivity receives the intent instead of a new
            // instance opening on top.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            if (isCallType) {
                putExtra("incoming_call", true)
                putExtra("caller", msg.data["caller"] ?: "Администратор")
            }
        }
        // Calls always use request code 0, so FLAG_UPDATE_CURRENT makes a newer call overwrite the
        // extras of an earlier pending one. Other pushes use milliseconds mod 100000; for example,
        // 1700000012345 gives 12345.
        val prId = if (isCallType) 0 else (System.currentTimeMillis() % 100000).toInt()
        val pi = PendingIntent.getActivity(this, prId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notif = NotificationCompat.Builder(this, "premium_orders")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(if (isCallType || isIgnoredType) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(notifCategory)
            .setContentIntent(pi)
            .build()

        // The id is computed again, so it can differ from prId by a few milliseconds; two pushes
        // whose times share a remainder replace each other.
        getSystemService(NotificationManager::class.java)
            .notify((System.currentTimeMillis() % 100000).toInt(), notif)
    }
}
