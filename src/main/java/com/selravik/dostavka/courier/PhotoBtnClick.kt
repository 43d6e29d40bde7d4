/*
 * Click handler that starts a photo capture for order `oid` of kind `photoType`. It refuses with a
 * toast only when loaded permissions forbid photos. It stores the order and type on the activity,
 * then either requests the camera permission or launches the camera into a fresh cache file
 * exposed through FileProvider.
 */
package com.selravik.dostavka.courier

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

internal data class PhotoBtnClick(
    val ctx: Context,
    val activity: MainActivity,
    val oid: Int,
    val photoType: String
) : () -> Unit {
    override fun invoke() {
        val permissions = MainActivity.permissions
        // Null permissions do not block the photo; only an explicit false for `canPhoto` does.
        if (permissions != null && !permissions.canPhoto) {
            Toast.makeText(ctx, "Администратор отобрал права на фотофиксацию", Toast.LENGTH_SHORT).show()
            return
        }
        // These are set before branching, so they are already stored when the permission request
        // is launched instead of the camera.
        activity.photoOrderId = oid
        activity.photoType = photoType
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.permCamera.launch(Manifest.permission.CAMERA)
        } else {
            // The millisecond timestamp gives each capture its own file name.
            val file = File(activity.externalCacheDir, "photo_${System.currentTimeMillis()}.jpg")
            activity.photoFile = file
            // FileProvider requires this authority to match a provider declared for the package.
            val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
            activity.cameraLauncher.launch(uri)
        }
    }
}
