package com.dalvator.common.utils

import android.os.Environment
import android.os.StatFs

object DeviceInfoUtils {

    /**
     * Free space on the external storage, in GB.
     */
    fun getSdMemoryUnused(): Double {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        return stat.availableBytes.toDouble() / (1024 * 1024 * 1024)
    }
}
