/*
 * Suspend callback that records a finished download by setting the downloaded flag and clearing
 * the downloading flag.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

class DownloadDone(  private val downloaded: MutableState<Boolean>,  private val downloading: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        downloaded.value = true
        // Clearing this flag lets the update dialog's Later button show again.
        downloading.value = false
    }
}
