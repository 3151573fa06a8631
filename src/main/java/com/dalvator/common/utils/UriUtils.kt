package com.dalvator.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * File paths for the uris other apps share.
 */
object UriUtils {

    /**
     * The path of a file: uri, or the file a content: uri stands for; null when there is none.
     */
    @Suppress("DEPRECATION")
    fun getSystemAbsPath(context: Context, uri: Uri?): String? {
        uri ?: return null
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE, null -> uri.path
            ContentResolver.SCHEME_CONTENT -> try {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                    if (it.moveToFirst()) it.getString(0) else null
                }
            } catch (e: Exception) {
                null
            }
            else -> null
        }
    }

    /**
     * A guess from the uri's path for providers that hide the file: the path after the
     * provider's root name, under external storage. Null when no such file exists.
     */
    @Suppress("DEPRECATION")
    fun getSystemAbsPathUnformal(uri: Uri?): String? {
        val path = uri?.path ?: return null
        if (File(path).exists()) return path
        val rest = path.trimStart('/').substringAfter('/', "")
        if (rest.isEmpty()) return null
        val file = File(Environment.getExternalStorageDirectory(), rest)
        return if (file.exists()) file.absolutePath else null
    }
}
