/*
 * Parcelable image reference passed through intents; isUploaded and serviceUrl are mutable and
 * default to false and null.
 */
package com.dalvator.teacher.modules.homeworknew

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeworkImgIntentBean(
    val isLocalFile: Boolean, //是否是本地图片
    val path: String, //图片的地址
    val fileId: String?, //图片的id
    var isUploaded: Boolean = false,
    var serviceUrl: String? = null
) : Parcelable
