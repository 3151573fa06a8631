package com.dalvator.teacher.modules.mine.bean

/**
 * @description 课表联系人/课程列表RecyclerView的viewType
 */
object ViewType {
    /**
     * 联系人类型
     */
    const val VIEW_TYPE_CONTACT = 1

    /**
     * 课程列表类型
     */
    const val VIEW_TYPE_COURSE_LIST = 2
}
