package com.dalvator.teacher.modules.mine.addressbook.bean

/**
 * 仅包含索引部分
 */
data class ContactListTitleBean(
  var sortStr: String,  //如果是排序，代表更新时间等具体排序因子，如果是筛选是最近一个月，最近一周等具体筛选因子
  var filterStr: String,//“课次”
  var studentCount: Int //学生个数
)
