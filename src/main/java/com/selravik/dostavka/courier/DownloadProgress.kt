/*
 * Suspend callback that turns a shared byte counter into a progress fraction stored in Compose
 * float state.
 */
package com.selravik.dostavka.courier

import androidx.compose.runtime.MutableFloatState

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

class DownloadProgress(  private val total: Long,  private val read: Ref.LongRef,  private val progress: MutableFloatState) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // For example, read 512 of total 2048 gives 0.25, and a total of zero or less gives 0f
        // instead of dividing.
        progress.value = if (total > 0) read.element.toFloat() / total else 0f
    }
}
