/*
 * Binds the add-student row of the course editing list. The bean's allowBystander value decides
 * whether the bystander option is shown next to the formal-student and from-course options. Each
 * option's click is then routed to a handler on the same bean. setViewData re-applies visibility
 * and listeners on every call, so it must run on each bind. layoutId names the layout whose views
 * this holder looks up.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

//课程管理的新建课程，添加学生
class CourseAddStudentViewHolder (val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    companion object {
        const val layoutId = R.layout.item_of_course_add_student
    }
    private val addFormalStudentTV = rootView.findViewById<TextView>(R.id.addFormalStudentTV)//添加正课学生
    private val addBystandStudentTV = rootView.findViewById<TextView>(R.id.addBystandStudentTV)//添加旁听学生
    private val addStudentFromCourseTV = rootView.findViewById<TextView>(R.id.addStudentFromCourseTV)//从已有课程添加学生
    private val addFormalStudentLayout = rootView.findViewById<LinearLayout>(R.id.addFormalStudentLayout)
    private val addBystandStudentLayout = rootView.findViewById<LinearLayout>(R.id.addBystandStudentLayout)
    private val addStudentFromCourseLayout = rootView.findViewById<LinearLayout>(R.id.addStudentFromCourseLayout)

    fun setViewData(dataBean: CourseAddStudentData) {
        if (dataBean.allowBystander == "2") {
            //不允许旁听
            addFormalStudentTV.text = "添加学生"
        }
        // When allowBystander is "2", the bystander option is hidden and the formal option gets a
        // generic label. Any other value, including an empty string, shows all three options.
        if (dataBean.allowBystander == "2") {
            //不允许旁听
            addFormalStudentTV.text = "添加学生"
            addFormalStudentLayout.beVisible()
            addBystandStudentLayout.beGone()
            addStudentFromCourseLayout.beVisible()
        } else {
            addFormalStudentLayout.beVisible()
            addBystandStudentLayout.beVisible()
            addStudentFromCourseLayout.beVisible()
        }

        // Each layout forwards its click to the matching handler on the bean passed to this call.
        addFormalStudentLayout.setNoDoubleClickCallback {
            dataBean.handleAddFormalStudent()
        }
        addBystandStudentLayout.setNoDoubleClickCallback {
            dataBean.handleAddBystanderStudentViewClicked()
        }
        addStudentFromCourseLayout.setNoDoubleClickCallback {
            dataBean.handleAddStudentFromCourseViewClicked()
        }
    }
}
