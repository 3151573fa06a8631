/*
 * Describes a file record that Gson maps from snake_case keys and that Android components can pass
 * to each other as a Parcelable. Every field is mutable and nullable; the string fields default to
 * empty, and attribute and shareUrl default to null. getFileShowSize turns the byte count into a
 * short display string.
 */
package com.dalvator.teacher.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RecordBean(
        @SerializedName(value = "file_id")
        var fileId: String? = "",

        @SerializedName(value = "file_name")
        var fileName: String? = "",

        @SerializedName(value = "file_url")
        var fileUrl: String? = "",

        @SerializedName(value = "file_md5")
        var fileMd5: String? = "",
        /**
         * 文件大小，单位：字节
         */
        @SerializedName(value = "file_size")
        var fileSize: String? = "",
        /**
         * image/png, pdf, audio/mp3, text/txt
         */
        @SerializedName(value = "file_type")
        var fileType: String? = "",

        @SerializedName(value = "attribute")
        var attribute: Attribute? = null,
        /**
         * 直播回放分享链接
         */
        @SerializedName(value = "share_url")
        var shareUrl:String? = null
) : Parcelable {

        /**
         * Prints every field except shareUrl, and a null field shows as the text null inside the
         * quotes.
         */
        override fun toString(): String {
                return "RecordBean(fileId='$fileId', fileName='$fileName', fileUrl='$fileUrl', fileMd5='$fileMd5', fileSize='$fileSize', fileType='$fileType', attribute=$attribute)"
        }

        /**
         * Divides by 1024 only while the value strictly exceeds 1024, so 1536 bytes gives 1.5 KB,
         * while 1048576 bytes stays 1024.0 KB.
         */
        fun getFileShowSize(): String {
                fileSize?.takeIf { it.isNotEmpty() }?.let { //fileSize字段为文件以字节为单位的文件大小，需要转换，做UI显示处理
                        // A non-empty fileSize must be a whole-number string, else toLong throws.
                        val bytes:Float = it.toLong().toFloat()
                        if (bytes > 1024) {//KB MB GB
                                val kb: Float = bytes / 1024f
                                if (kb > 1024) {//MB GB
                                        val mb: Float = kb / 1024f
                                        return if (mb > 1024) {//GB
                                                // String.format uses the default locale, so the
                                                // decimal separator may be a comma.
                                                val gb: Float = mb / 1024f
                                                "${String.format("%.1f", gb)} G"
                                        } else {
                                                "${String.format("%.1f", mb)} M"
                                        }
                                } else {
                                        return "${String.format("%.1f", kb)} KB"
                                }
                        } else {
                                // The byte count is printed as a float without formatting, so 500
                                // bytes shows as 500.0 B.
                                return "$bytes B"
                        }
                }
                // Reached only when fileSize is null or empty.
                return "0 KB"
        }
}
