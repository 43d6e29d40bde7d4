/*
 * Renders the update dialog's action area as either a single button or a retry and manual-download
 * pair, picked from shared mutable state flags. The when branches are tested from top to bottom,
 * so the first matching state decides what is shown. Clicks pass the same state holders on to
 * startDownload, install or openSettings. Because each flag's value is read during composition,
 * the branch is chosen again whenever any of those holders changes.
 */
package com.selravik.dostavka.courier

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import com.selravik.dostavka.courier.network.serverUrl
import com.selravik.dostavka.courier.ui.theme.Dim
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class UpdateDialogContent(
    private val downloaded: MutableState<Boolean>,
    private val installing: MutableState<Boolean>,
    private val needSettings: MutableState<Boolean>,
    private val ctx: Context,
    private val errorMsg: MutableState<String>,
    private val apkFile: MutableState<File?>,
    private val downloading: MutableState<Boolean>,
    private val progress: MutableFloatState,
    private val scope: CoroutineScope,
    private val url: String,
    private val activity: MainActivity,
    private val versionCode: Int,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke() {
        when {
            // This branch comes before the plain install branch, so once needSettings is true
            // after a download, the button opens settings instead of installing.
            downloaded.value && !installing.value && needSettings.value -> {
                TextButton(
                    onClick = {
                        openSettings(ctx = ctx, needSettings = needSettings, errorMsg = errorMsg)
                    },
                    content = OpenSettingsLabel
                )
            }
            // The download is complete and nothing is installing, so the button offers to install
            // apkFile.
            downloaded.value && !installing.value -> {
                TextButton(
                    onClick = {
                        install(ctx = ctx, apkFile = apkFile, errorMsg = errorMsg, needSettings = needSettings)
                    },
                    content = InstallLabel
                )
            }
            // The click handler is empty, so the button only shows status until installing is
            // cleared.
            installing.value -> {
                TextButton(
                    onClick = {},
                    content = InstallingLabel
                )
            }
            // The progress value is multiplied by 100 and truncated, so a value of 0.437 becomes
            // 43.7, which toInt turns into 43%.
            downloading.value -> {
                TextButton(
                    onClick = {},
                    content = {
                        Text(
                            text = "${(progress.value * 100).toInt()}%",
                            color = Dim
                        )
                    }
                )
            }
            // Error buttons appear only when none of downloaded, installing or downloading is set.
            // Retry calls startDownload again with the same state holders.
            errorMsg.value.isNotEmpty() -> {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    TextButton(
                        onClick = { startDownload(scope = scope, downloading = downloading, errorMsg = errorMsg, ctx = ctx, url = url, progress = progress, apkFile = apkFile, downloaded = downloaded) },
                        content = RetryLabel
                    )
                    TextButton(
                        onClick = {
                            try {
                                // Any exception from parsing the link or starting the activity is
                                // swallowed. The dialog is dismissed whether or not the link
                                // opened.
                                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl("https://updates.example/apk/courier.apk"))))
                            } catch (e: Exception) {}
                            dismiss(activity, versionCode, onDismiss)
                        },
                        content = ManualDownloadLabel
                    )
                }
            }
            else -> {
                // Reached when no flag is set and errorMsg is empty, so only the download button
                // is offered.
                TextButton(
                    onClick = { startDownload(scope = scope, downloading = downloading, errorMsg = errorMsg, ctx = ctx, url = url, progress = progress, apkFile = apkFile, downloaded = downloaded) },
                    content = DownloadLabel
                )
            }
        }
    }
}
