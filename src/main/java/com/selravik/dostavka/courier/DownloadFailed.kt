/*
 * Suspend callback that reports a failed download by storing a fixed error text and ending the
 * downloading state.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

class DownloadFailed(  private val errorMsg: MutableState<String>,  private val downloading: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        errorMsg.value = "Ошибка загрузки"
        // The downloaded flag is not changed on failure.
        downloading.value = false
    }
}
