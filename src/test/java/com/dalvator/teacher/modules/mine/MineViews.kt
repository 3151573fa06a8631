package com.dalvator.teacher.modules.mine

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The first TextView under this view (itself included) that reads [text], or null. */
fun View.findText(text: String): TextView? = if (this is TextView && this.text.toString() == text) this
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findText(text) } }

/** The list row (the RecyclerView's child) that holds this view. */
fun View.row(): View = if (parent is androidx.recyclerview.widget.RecyclerView) this else (parent as View).row()

/**
 * Logs the seeded teacher in on a device with GL ES 2 (the camera previews draw with it).
 */
fun com.dalvator.teacher.AppDriver.loginWithCameraAndMicrophone(): android.app.Activity {
    org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.ActivityManager::class.java))
        .setDeviceConfigurationInfo(android.content.pm.ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
    return loginAsTeacher()
}

