package com.selravik.dostavka.courier

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.core.content.IntentCompat

/**
 * Receives the PackageInstaller session's results: hands each (status, message) to the callback set
 * by the update dialog, and opens the system's confirmation when the installer asks for the user.
 */
class InstallReceiver : BroadcastReceiver() {
    companion object {
        private var onResult: ((Int, String?) -> Unit)? = null

        fun setOnResult(cb: ((Int, String?) -> Unit)?) {
            onResult = cb
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)?.let {
                context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        onResult?.invoke(status, intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE))
    }
}
