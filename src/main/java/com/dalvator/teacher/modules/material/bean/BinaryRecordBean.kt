/*
 * Gson-mapped record of a file URL, student id and creator.
 */
package com.dalvator.teacher.modules.material.bean

import com.google.gson.annotations.SerializedName

data class BinaryRecordBean(
    @SerializedName("file_url") var fileUrl: String?,
    @SerializedName("student_id") var studentId: String?,
    @SerializedName("created_by") var createdBy: String?
) {
    fun getFileName(): String {
        // Copies the mutable property into a local so the null check below can smart-cast it.
        val fileUrl = fileUrl
        // A null or empty URL gives ""; otherwise "x/y/a.pdf" yields "a.pdf", and a URL with no
        // slash is returned whole.
        return if (fileUrl.isNullOrEmpty()) "" else fileUrl.substringAfterLast("/")
    }
}
