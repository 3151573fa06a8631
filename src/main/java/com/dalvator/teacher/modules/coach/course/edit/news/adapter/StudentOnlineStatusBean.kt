package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 学生在线状态
 */
@Parcelize
data class StudentOnlineStatusBean(
    val userImageUrl: String?,
    val userName: String,
    val userId: String,

    var preStatus: Boolean? = null,// true 在线  false 离线
    var recentStatus: Boolean? = null // true 在线  false 离线
) : Parcelable
