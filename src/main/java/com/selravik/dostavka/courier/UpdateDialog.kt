/*
 * Offers an app update: it downloads the APK into the cache with progress, then installs it
 * through a PackageInstaller session, and reports failures in the dialog. Remembered states for
 * downloading, downloaded, installing, needSettings, the error text, progress and the APK file are
 * shared with the helper objects that build the buttons and text. The download has to finish
 * first, because startDownload sets apkFile and only then marks the download done. install needs
 * both the install permission and that file. Install results come back asynchronously and are
 * handled by UpdateDialogInstallResult. Closing the dialog through dismiss records the version
 * code so the same update is skipped later.
 */
package com.selravik.dostavka.courier

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.selravik.dostavka.courier.ui.theme.black2
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * All dialog state is remembered here and handed by reference to the helper objects, so a change
 * made on a download or install callback recomposes the dialog.
 */
@Composable
fun MainActivity.UpdateDialog(version: String, url: String, versionCode: Int, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val downloading = remember { mutableStateOf(false) }
    val installing = remember { mutableStateOf(false) }
    val downloaded = remember { mutableStateOf(false) }
    val needSettings = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val apkFile = remember { mutableStateOf<File?>(null) }
    val progress = remember { mutableFloatStateOf(0f) }
    // Keyed on Unit, the effect starts once when the dialog enters composition and is disposed
    // when it leaves.
    DisposableEffect(Unit, effect = UpdateDialogEffect(installing, this, versionCode, onDismiss, errorMsg, needSettings))
    AlertDialog(
        onDismissRequest = UpdateDialogDismiss(onDismiss, downloading, installing),
        confirmButton = { UpdateDialogContent(downloaded, installing, needSettings, ctx, errorMsg, apkFile, downloading, progress, scope, url, this@UpdateDialog, versionCode, onDismiss)() },
        dismissButton = { UpdateDialogLaterButton(downloading, installing, this@UpdateDialog, versionCode, onDismiss)() },
        text = { UpdateDialogText(version, downloading, progress, installing, downloaded, needSettings, errorMsg)() },
        containerColor = black2
    )
}

/** Keeps versionCode as the dismissed version, which checkVersion then skips, and closes the dialog. */
fun dismiss(activity: MainActivity, versionCode: Int, onDismiss: () -> Unit) {
    // apply() writes the preference asynchronously, and onDismiss runs without waiting for the
    // write.
    activity.prefs.edit().putInt("dismissed_version", versionCode).apply()
    onDismiss()
}

/**
 * The flags are reset on the calling thread before the IO coroutine starts, so a retry clears the
 * old error and progress at once.
 */
fun startDownload(scope: CoroutineScope, downloading: MutableState<Boolean>, errorMsg: MutableState<String>, ctx: Context, url: String, progress: MutableFloatState, apkFile: MutableState<File?>, downloaded: MutableState<Boolean>) {
    downloading.value = true
    errorMsg.value = ""
    progress.value = 0f
    scope.launch(Dispatchers.IO) {
        try {
            // A fixed name in cacheDir means each download overwrites the previous APK.
            val file = File(ctx.cacheDir, "courier-update.apk")
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val body = response.body!!
                // OkHttp returns -1 when the length is unknown; that value is passed on to
                // DownloadProgress as is.
                val total = body.contentLength()
                val read = Ref.LongRef()
                body.byteStream().use { input ->
                    file.outputStream().use { output ->
                        val buf = ByteArray(8192)
                        while (true) {
                            val n = input.read(buf)
                            if (n < 0) break
                            output.write(buf, 0, n)
                            read.element += n
                            // Every chunk of up to 8192 bytes switches to Main to report progress,
                            // so an 8 MiB APK makes about 1024 switches.
                            withContext(Dispatchers.Main, DownloadProgress(total, read, progress))
                        }
                    }
                }
            }
            // The file is stored before DownloadDone marks it downloaded, so install finds apkFile
            // set once the UI shows the download as done.
            apkFile.value = file
            withContext(Dispatchers.Main, DownloadDone(downloaded, downloading))
        } catch (e: Exception) {
            withContext(Dispatchers.Main, DownloadFailed(errorMsg, downloading))
        }
    }
}

/** Hands the APK to a PackageInstaller session; its results come back through InstallReceiver. */
fun install(ctx: Context, apkFile: MutableState<File?>, errorMsg: MutableState<String>, needSettings: MutableState<Boolean>) {
    // The permission is checked first. Without it, only needSettings is raised and nothing is
    // written.
    if (!ctx.packageManager.canRequestPackageInstalls()) {
        needSettings.value = true
        return
    }
    // With no downloaded file, install returns silently without an error message.
    val file = apkFile.value ?: return
    try {
        val installer = ctx.packageManager.packageInstaller
        // The session is written with the exact file size and fsynced before commit, so the
        // installer reads the complete APK.
        val sessionId = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        installer.openSession(sessionId).use { session ->
            session.openWrite("courier.apk", 0, file.length()).use { out ->
                file.inputStream().use { it.copyTo(out) }
                session.fsync(out)
            }
            // Mutable, so the installer can add its status extras to the broadcast.
            val pi = PendingIntent.getBroadcast(ctx, sessionId, Intent(ctx, InstallReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            session.commit(pi.intentSender)
        }
    } catch (e: Exception) {
        errorMsg.value = "Ошибка установки: ${e.message}"
    }
}

/**
 * needSettings is cleared only after the settings screen actually opens; on failure it stays set
 * and an error is shown.
 */
fun openSettings(ctx: Context, needSettings: MutableState<Boolean>, errorMsg: MutableState<String>) {
    try {
        ctx.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${ctx.packageName}")))
        needSettings.value = false
    } catch (e: Exception) {
        errorMsg.value = "Не удалось открыть настройки"
    }
}

/** True if dotted version a is newer than b; only the leading digits of each part count ("1.2-dev" is 1.2). */
fun MainActivity.verGreater(a: String, b: String): Boolean {
    // Parts are padded with 0, so "1.2" and "1.2.0" are equal and give false. "1.10" against "1.9"
    // compares 10 with 9 and gives true, and a part with no leading digits counts as 0.
    val pa = a.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    val pb = b.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(pa.size, pb.size)) {
        val x = pa.getOrElse(i) { 0 }
        val y = pb.getOrElse(i) { 0 }
        if (x != y) return x > y
    }
    return false
}

/** Install results while the dialog is shown: pending → installing, success → dismiss, failure → message. */
internal class UpdateDialogInstallResult(
    private val installing: MutableState<Boolean>,
    private val activity: MainActivity,
    private val versionCode: Int,
    private val onDismiss: () -> Unit,
    private val errorMsg: MutableState<String>,
    private val needSettings: MutableState<Boolean>
) : (Int, String?) -> Unit {
    override fun invoke(status: Int, msg: String?) {
        // A pending user action only sets installing. Success clears it and dismisses the dialog
        // with the version recorded, and every other status counts as a failure.
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> installing.value = true
            PackageInstaller.STATUS_SUCCESS -> {
                installing.value = false
                dismiss(activity, versionCode, onDismiss)
            }
            else -> {
                installing.value = false
                errorMsg.value = "Ошибка установки: ${msg ?: status}"
                // The dialog text keeps "Загружено" while downloaded is set, so the message is also toasted.
                activity.err(errorMsg.value)
                // Only STATUS_FAILURE_BLOCKED raises needSettings; any other failure clears it.
                needSettings.value = status == PackageInstaller.STATUS_FAILURE_BLOCKED
            }
        }
    }
}

/**
 * Clears the InstallReceiver callback when the dialog leaves, so later install results no longer
 * write into this dialog's dropped state.
 */
internal class UpdateDialogOnDispose : DisposableEffectResult {
    override fun dispose() {
        InstallReceiver.setOnResult(null)
    }
}
