/*
 * Adds File.getUri, which gives a plain file Uri below Android N and, from N on, a FileProvider
 * content Uri under the package name plus .fileprovider.
 */
@file:JvmName("FileUtilsKt")

package com.dalvator.teacher.utils

import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.dalvator.teacher.DalvaTorApplication

import java.io.File

/**
 * 获取uri
 */
fun File.getUri(): Uri {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        Uri.fromFile(this)
    } else {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        FileProvider.getUriForFile(
            DalvaTorApplication.appContext,
            DalvaTorApplication.appContext.packageName + ".fileprovider",
            this
        )
    }
}
