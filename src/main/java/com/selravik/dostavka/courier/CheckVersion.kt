/*
 * Fetches a version manifest with ten-second connect and read timeouts and decides whether to
 * offer an update. The caller supplies Compose state holders. This function fills in the version,
 * URL and code before it sets showUpdateDialog, so the dialog reads values that are already set. A
 * network or JSON error is only logged.
 */
package com.selravik.dostavka.courier

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.selravik.dostavka.courier.network.serverUrl
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

suspend fun checkVersion(
    activity: MainActivity,
    localVc: Int,
    localVer: String,
    updateVersion: MutableState<String>,
    updateUrl: MutableState<String>,
    updateVc: MutableIntState,
    showUpdateDialog: MutableState<Boolean>
) {
    try {
        val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
        val response = client.newCall(Request.Builder().url(serverUrl("https://app-updates.example/apk/version.json")).build()).execute()
        if (response.isSuccessful) {
            // A missing body becomes an empty string, which JSONObject rejects by throwing, and
            // the catch below logs that.
            val json = JSONObject(response.body?.string() ?: "")
            val courier = json.optJSONObject("apps")?.optJSONObject("courier")
            // Absent keys fall back to code 0 and an empty name, so a manifest without a courier
            // entry never counts as newer by code.
            val cdnVerCode = courier?.optInt("versionCode", 0) ?: 0
            val remoteVer = courier?.optString("version", "") ?: ""
            val dismissed = activity.prefs.getInt("dismissed_version", 0)
            Log.d("COURIER_UPDATE", "local=$localVc($localVer) cdn=$cdnVerCode($remoteVer) dismissed=$dismissed")
            val verNameNewer = activity.verGreater(remoteVer, localVer)
            // Version codes of 100000000 and above are not compared numerically
            val vcNewer = cdnVerCode > localVc && localVc < 100_000_000
            if (verNameNewer || vcNewer) {
                // Skip the dialog if the user already dismissed this (or a newer) version
                if (cdnVerCode > dismissed) {
                    // Example: local code 41 and remote code 42. If 42 was dismissed, the check
                    // above skips this block; if the dismissed value is 0, execution reaches here.
                    updateVersion.value = remoteVer
                    updateUrl.value = courier?.optString("url", "") ?: ""
                    updateVc.intValue = cdnVerCode
                    showUpdateDialog.value = true
                }
            }
        }
        response.close()
    } catch (e: Exception) { Log.e("COURIER_UPDATE", "Err: ${e.message}") }
}
