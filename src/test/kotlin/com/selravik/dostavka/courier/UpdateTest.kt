/*
 * Exercises the in-app update flow: the version check after login, the APK download, handing the
 * file to PackageInstaller, and the dialog states that install results delivered to
 * InstallReceiver produce. hostApk serves the APK from a local HttpServer whose successful
 * response stops halfway until gate is counted down. That lets a test see the 50% progress state
 * before the download completes. checkVersion is also called directly with chosen version pairs to
 * pin down exactly when the dialog appears.
 */
package com.selravik.dostavka.courier

import android.content.Intent
import android.content.pm.PackageInstaller
import android.provider.Settings
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class UpdateTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The courier entry of the server's version data. Edits here change what the app's next
     * version request returns.
     */
    private val courierApp get() = server.version.getAsJsonObject("apps").getAsJsonObject("courier")
    /**
     * A single count, so one countDown opens it for good. Counting down again, in a test and then
     * in stopHost, has no further effect.
     */
    private val gate = CountDownLatch(1)
    private var host: HttpServer? = null

    @After
    fun stopHost() {
        // Opening the gate first releases any handler still waiting, so stop does not leave a
        // blocked exchange behind.
        gate.countDown()
        host?.stop(0)
    }

    /** Points the version file at a host of this test: the first [failures] requests get 404, then
     *  4 bytes, the last two once [gate] opens. */
    private fun hostApk(failures: Int = 0) {
        // Counts requests to /u.apk across the handler, so the first failures of them are the ones
        // refused.
        var n = 0
        host = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/u.apk") { ex ->
                if (n++ < failures) ex.sendResponseHeaders(404, -1) else {
                    // The declared length is 4 but only 2 bytes come before the gate, so the app
                    // can only report 2 / 4 = 50%.
                    ex.sendResponseHeaders(200, 4)
                    ex.responseBody.write(byteArrayOf(1, 2)); ex.responseBody.flush()
                    gate.await(); ex.responseBody.write(byteArrayOf(3, 4))
                }
                ex.close()
            }
            start()
        }
        // An absolute url is left as it is by the server's version reply, which only prefixes urls
        // that start with "/".
        courierApp.addProperty("url", "http://127.0.0.1:${host!!.address.port}/u.apk")
    }

    private fun openDialog() {
        launch(1, "Иван Петров", "AB12")
        waitText("Версия 9.9.9")
    }

    private fun download() {
        openDialog()
        click("Скачать")
        // Waits until the install button appears, which needs the download to succeed; without
        // hostApk the seeded url is used.
        waitText("📥 Установить")
    }

    private fun installResult(status: Int, msg: String? = null, confirm: Intent? = null) {
        // An explicit broadcast to InstallReceiver carrying the status, message and confirm
        // intent, the same extras PackageInstaller puts on its result.
        app.sendBroadcast(Intent(app, InstallReceiver::class.java).putExtra(PackageInstaller.EXTRA_STATUS, status)
            .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, msg).putExtra(Intent.EXTRA_INTENT, confirm))
        idle()
    }

    /**
     * 0 when no version has been dismissed yet.
     */
    private fun dismissedVersion() = activity.prefs.getInt("dismissed_version", 0)

    @Test
    fun loginFindsNewerVersionAndShowsDialog() {
        loginAsIvan()
        waitText("Версия 9.9.9")
        assertTrue(has("Установите новую версию приложения."))
    }

    @Test
    fun downloadShowsProgressThenInstallButton() {
        hostApk()
        openDialog()
        click("Скачать")
        waitText("Загрузка... 50%")
        // "Позже" is hidden while a download is running, so the dialog cannot be dismissed
        // mid-download.
        assertFalse(has("Позже"))
        gate.countDown()
        waitText("✅ Загружено! Нажмите «Установить»")
        assertTrue(has("📥 Установить"))
    }

    @Test
    fun installCommitsSessionAndReceiverResultsDriveDialog() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        download()
        click("📥 Установить")
        // Exactly one installer session must have been created and committed, with its result
        // aimed at InstallReceiver.
        assertEquals(1, app.packageManager.packageInstaller.allSessions.size)
        assertTrue(shadowOf(app).broadcastIntents.any { it.component?.className == InstallReceiver::class.java.name })

        installResult(PackageInstaller.STATUS_PENDING_USER_ACTION, confirm = Intent("android.content.pm.action.CONFIRM_INSTALL"))
        assertTrue(has("⏳ Отправлено в установщик..."))
        // On STATUS_PENDING_USER_ACTION the app must start the confirm intent it was given.
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).nextStartedActivity.action)
        installResult(PackageInstaller.STATUS_FAILURE, "Нет места")
        // A failure reports the status message in a toast and leaves the install button usable for
        // another try.
        assertEquals("Ошибка установки: Нет места", toast())
        click("📥 Установить")
        installResult(PackageInstaller.STATUS_SUCCESS)
        assertFalse(has("Версия 9.9.9"))
        // Success closes the dialog and records 999 as the dismissed version, so the same update
        // is not offered again.
        assertEquals(999, dismissedVersion())
    }

    @Test
    fun installWithoutPermissionOpensSettings() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        download()
        click("📥 Установить")
        assertTrue(has("🔒 Нужно разрешение на установку из этого источника"))
        // Without the install-sources permission no session is created; the dialog asks for the
        // setting instead.
        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
        click("⚙️ Открыть настройки")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        // The settings screen is opened for this app's own package through a package: URI.
        assertEquals("package:com.selravik.dostavka.courier", settings.dataString)

        // A blocked install (permission taken back) asks for the settings again.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        click("📥 Установить")
        // STATUS_FAILURE_BLOCKED is expected to bring the permission prompt back rather than show
        // a plain error.
        installResult(PackageInstaller.STATUS_FAILURE_BLOCKED, "blocked")
        assertTrue(has("⚙️ Открыть настройки"))
    }

    @Test
    fun failedDownloadShowsErrorAndRetryDownloadsAgain() {
        // Opening the gate first lets the retry finish without stalling after its first 2 bytes.
        gate.countDown()
        // The first request gets 404, which shows the error; the retry is the second request and
        // gets the full 4 bytes.
        hostApk(failures = 1)
        openDialog()
        click("Скачать")
        waitText("Ошибка загрузки")
        click("Повторить")
        waitText("📥 Установить")
    }

    @Test
    fun manualDownloadOpensBrowserAndDismisses() {
        // A relative url becomes an address on the server, and since the server has no route for
        // this path, the download fails.
        courierApp.addProperty("url", "/apk/missing.apk")
        openDialog()
        click("Скачать")
        waitText("Ошибка загрузки")
        click("⬇️ Скачать вручную")
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The manual link is always the server's fixed /apk/courier.apk, whatever url failed.
        assertEquals(System.getProperty("courier.server") + "/apk/courier.apk", browser.dataString)
        assertFalse(has("Версия 9.9.9"))
        assertEquals(999, dismissedVersion())
    }

    @Test
    fun laterClosesDialogAndKeepsVersionDismissed() {
        openDialog()
        click("Позже")
        assertFalse(has("Версия 9.9.9"))
        assertEquals(999, dismissedVersion())
    }

    @Test
    fun checkVersionComparesVersionsAndSkipsDismissed() {
        launch()
        // Sets the remote versionCode and version and the dismissed code, runs checkVersion with
        // fresh states for the local pair, and returns whether the dialog flag was set.
        fun shows(localVc: Int, localVer: String, remoteVc: Int, remoteVer: String, dismissed: Int = 0): Boolean {
            courierApp.addProperty("versionCode", remoteVc)
            courierApp.addProperty("version", remoteVer)
            activity.prefs.edit().putInt("dismissed_version", dismissed).commit()
            val show = mutableStateOf(false)
            runBlocking { checkVersion(activity, localVc, localVer, mutableStateOf(""), mutableStateOf(""), mutableIntStateOf(0), show) }
            return show.value
        }
        assertTrue(shows(41, "1.2", 42, "1.2"))
        // Same versionCode, and 1.10 must count as newer than 1.9, so versions are compared part
        // by part as numbers, not as text.
        assertTrue(shows(42, "1.9", 42, "1.10"))
        assertTrue(shows(42, "1.2", 42, "1.2.1"))
        assertFalse(shows(42, "1.2", 42, "1.2"))
        // A suffix such as -dev must not make an equal version count as newer.
        assertFalse(shows(42, "1.2", 42, "1.2-dev"))
        assertFalse(shows(43, "1.3", 42, "1.2"))
        // Even a higher remote code must not show the dialog at this size of versionCode.
        assertFalse(shows(100_000_000, "1.2", 100_000_001, "1.2"))
        // A dismissed code hides exactly that version: 42 is skipped, while 43 still shows.
        assertFalse(shows(41, "1.2", 42, "1.3", dismissed = 42))
        assertTrue(shows(41, "1.2", 43, "1.3", dismissed = 42))
    }
}
