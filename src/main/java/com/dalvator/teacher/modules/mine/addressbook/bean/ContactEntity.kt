package com.dalvator.teacher.modules.mine.addressbook.bean

import com.google.gson.annotations.SerializedName
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean

/**
 * 通讯录
 */
data class ContactEntity(
  var total_num: String?, // 总共子节点数
  var contacts: List<ContactBean>,//学生列表
  @SerializedName("class")
  var classList: List<ClassBriefBean>? // 友班列表
)
