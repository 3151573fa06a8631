/*
 * List item modes: contact rows (1) or course session list (2).
 */
package com.dalvator.teacher.modules.mine.addressbook.bean

/**
 * 通讯录列表，一种展示学生列表，一种展示课次列表
 */
object ViewType {
  const val VIEW_TYPE_CONTACT = 1
  const val VIEW_TYPE_COURSE_LIST = 2
}
