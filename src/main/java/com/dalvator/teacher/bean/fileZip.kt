/*
 * Gson-mapped record of a file's url, md5 and size, all nullable strings.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName

data class fileZip(
        @SerializedName("md5")
        var md5: String? = null,
        @SerializedName("url")
        var url: String? = null,
        @SerializedName("size")
        var size: String? = null
)
