/*
 * Shows the course's lecture teacher avatar and name in one row. Whether the row can be tapped
 * depends on whether the data carries a select callback. With a callback, tapping the row invokes
 * it. Without one, the label text changes and the arrow is hidden.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CourseAddMainTeacherViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    companion object {
        @JvmField
        val layoutId = R.layout.include_course_add_main_teacher
    }

    private val teacherHeadIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.teacherHeadIV)
    private val teacherNameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseAddTeacherValue)
    private val arrowRightIv: ImageView = rootView.findViewById(R.id.arrowRightIv)
    private val courseAddTeacherKey: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseAddTeacherKey)
    fun setViewData(detailBean: CourseAddMainTeacherData) {
        // All binding depends on lectureTeacher; when it is null, no view is changed.
        detailBean.courseDetailData.lectureTeacher?.let {
            teacherHeadIV.loadUserIcon(it.imageFileAddr)
            teacherNameTV.text = it.userName
            //不能选择时隐藏右边的icon
            if (detailBean.handleSelectMainTeacher == null) {
                courseAddTeacherKey.text = "主讲老师"
                arrowRightIv.beGone()
            } else {
                // The null check smart-casts the val property, so invoke() needs no safe call.
                rootView.setNoDoubleClickCallback { detailBean.handleSelectMainTeacher.invoke() }
            }
        }
    }
}
