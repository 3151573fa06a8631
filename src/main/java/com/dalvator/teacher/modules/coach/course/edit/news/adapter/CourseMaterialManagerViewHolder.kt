/*
 * Binds a CourseAddMaterialData to the material row: the action label is picked from the course's
 * state, a counter shows how many materials are attached, and a tap on the row runs the data's
 * optional callback.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CourseMaterialManagerViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {
    companion object {
        const val layoutId = R.layout.item_of_course_material_manager
    }

    private val selectMaterialNumberTV =
        rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.selectMaterialNumberTV)
    private val addCourseMaterialKey = rootView.findViewById<TextView>(R.id.addCourseMaterialKey)
    /**
     * Keeps the layout's own label, read once when the holder is built, so a recycled row can get
     * it back after showing another label.
     */
    private val defaultCourseMaterialKeyText: CharSequence? = addCourseMaterialKey.text

    fun setViewData(dataBean: CourseAddMaterialData) {
        // The record-course flag is checked before the finished flag, so a finished record course
        // still gets the record-course label; only when neither is set does the stored default
        // return.
        if (dataBean.mIsRecordCourse) {
            addCourseMaterialKey.text = "添加/管理视频"
        } else if (dataBean.mIsFinish) {
            addCourseMaterialKey.text = "查看课件"
        } else {
            addCourseMaterialKey.text = defaultCourseMaterialKeyText
        }
        // A null material list counts as 0.
        selectMaterialNumberTV.text = "已添加${dataBean.courseMaterials?.size ?: 0}个课件"
        rootView.setNoDoubleClickCallback {
            dataBean.handleSelectMaterialCallBack?.invoke()
        }
    }
}
