package com.selravik.dostavka.courier

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// No calling library or server is named anywhere in the app, so the audio path is not rebuilt:
// this object holds the call state the call screens show.
object CallManager {
    var incomingCall by mutableStateOf(false)
        private set
    var callActive by mutableStateOf(false)
        private set
    var callerName by mutableStateOf("")
        private set
    /** Running time of the active call, "mm:ss". */
    var callTimer by mutableStateOf("00:00")
        private set
    var muted by mutableStateOf(false)
        private set

    // The courier's call identity, kept between connect and disconnect.
    var callId: String? = null
        private set
    var role: String? = null
        private set
    var userId = 0
        private set

    private val scope = MainScope()
    private var timerJob: Job? = null

    fun connect(callId: String, role: String, userId: Int) {
        this.callId = callId
        this.role = role
        this.userId = userId
    }

    fun disconnect() {
        rejectCall()
        endCall()
        callId = null
        role = null
        userId = 0
    }

    /** An incoming call, from the call push's extras. */
    fun onIncomingCall(caller: String) {
        callerName = caller
        incomingCall = true
    }

    fun acceptCall() {
        incomingCall = false
        callActive = true
        timerJob?.cancel()
        timerJob = scope.launch {
            var seconds = 0
            while (true) {
                callTimer = "%02d:%02d".format(seconds / 60, seconds % 60)
                delay(1000)
                seconds++
            }
        }
    }

    fun rejectCall() {
        incomingCall = false
    }

    fun toggleMute() {
        muted = !muted
    }

    fun endCall() {
        timerJob?.cancel()
        timerJob = null
        callActive = false
        muted = false
        callTimer = "00:00"
    }
}
