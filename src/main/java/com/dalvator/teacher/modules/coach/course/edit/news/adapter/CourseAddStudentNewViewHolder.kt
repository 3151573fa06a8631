/*
 * Binds a CourseAddStudentNewData to one list row: it sets the fixed label text, then uses whether
 * the data carries an add-student callback to show or hide the add text and icon and to enable or
 * disable the row. The student counts and course flags in the data are not read here.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CourseAddStudentNewViewHolder(val rootView: View, val mAdapter: BaseAdapter):
    RecyclerView.ViewHolder(rootView) {
    companion object {
        @JvmField
        val layoutId = R.layout.item_of_course_add_student_new
    }

    private val studentAddKeyTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.courseAddStudentKey)
    private val addStudentTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.addStudentTV)
    private val addImageView = rootView.findViewById<ImageView>(R.id.addImageView)

    /**
     * Both branches set the two views' visibility and the row's enabled flag, so a reused holder
     * does not keep these from the previous item.
     */
    fun setViewData(dataBean: CourseAddStudentNewData) {
        studentAddKeyTV.text = "学生信息"
        // A null callback means no adding, so the row is shown read-only.
        if(dataBean.handleAddStudentViewClicked != null){
            addStudentTV.beVisible()
            addImageView.beVisible()
            rootView.isEnabled = true
            rootView.setNoDoubleClickCallback {
                dataBean.handleAddStudentViewClicked.invoke()
            }
        }else{
            addStudentTV.beGone()
            addImageView.beGone()
            rootView.isEnabled = false
        }
    }
}
