package com.dalvator.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object APKUtils {

    /**
     * Hands the downloaded package to the system installer. A forced upgrade closes the screen,
     * so the old version can't go on.
     */
    fun installApk(activity: Activity, file: File, forcedUpgrade: Boolean) {
        val uri: Uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
        if (forcedUpgrade) {
            activity.finish()
        }
    }
}
