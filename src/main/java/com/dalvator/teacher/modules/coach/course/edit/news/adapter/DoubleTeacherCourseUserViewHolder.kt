/*
 * Fills a key/value row about the people on a course. The key is always the item's title. itemType
 * decides whether the value is the lecture teacher's name or the number of participating students.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class DoubleTeacherCourseUserViewHolder(
    val rootView: View,
    val mAdapter: BaseAdapter
) : RecyclerView.ViewHolder(rootView) {

    private val courseAddTeacherKey: TextView =
        rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseAddTeacherKey)
    private val courseAddTeacherValue: TextView =
        rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseAddTeacherValue)


    fun setViewData(detailBean: OtherCourseUserItemData) {
        courseAddTeacherKey.text = detailBean.title
        // Any itemType other than TYPE_TEACHER or TYPE_STUDENT sets only the key and leaves the
        // value text unchanged.
        when (detailBean.itemType) {
            OtherCourseUserItemData.TYPE_TEACHER -> {
                // With no lecture teacher, the value text is cleared.
                detailBean.courseDetailData.lectureTeacher?.let { user ->
                    courseAddTeacherValue.text = user.userName
                } ?: run { courseAddTeacherValue.text = "" }
            }
            OtherCourseUserItemData.TYPE_STUDENT -> {
                // A null participants list counts as zero. For example, three participants give
                // 学生3人 and a null list gives 学生0人.
                val participantSize: Int = detailBean.courseDetailData.participants?.size ?: 0
                val bystanderSize: Int = detailBean.courseDetailData.bystanders?.size ?: 0
                courseAddTeacherValue.text = "学生${participantSize}人"
            }
        }
    }

    companion object {
        const val layoutId = R.layout.item_of_double_teacher_user
    }

}
