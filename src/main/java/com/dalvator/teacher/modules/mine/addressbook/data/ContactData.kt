package com.dalvator.teacher.modules.mine.addressbook.data

import android.os.Parcelable
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import kotlinx.android.parcel.Parcelize

/**
 * 通讯录信息，缓存
 */
@Parcelize
data class ContactData(
    var lastUpdateTime: String = "0000-00-00 00:00:00",  //默认时间
    var studentList: MutableList<ContactBean> = mutableListOf(),
    var teacherList: MutableList<ContactBean> = mutableListOf()
) : Parcelable
