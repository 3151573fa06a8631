/*
 * Base record for files that Gson fills from snake_case keys. fileId defaults to an empty string
 * rather than null. isSelect has no @SerializedName, so Gson matches it by its own field name.
 */
package com.dalvator.teacher.bean

import com.google.gson.annotations.SerializedName

open class FileBaseBean(
    @SerializedName("file_id")
    var fileId: String = "",
    @SerializedName("file_name")
    var fileName: String? = null,
    @SerializedName("file_url")
    var fileUrl: String? = null,
    @SerializedName("file_md5")
    var fileMd5: String? = null,
    @SerializedName("file_size")
    var fileSize: String? = null,
    @SerializedName("file_type")
    var fileType: String? = null,
    @SerializedName("attribute")
    var attribute: Attribute? = null,
    var isSelect: Boolean? = false
) {
}
