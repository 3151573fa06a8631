/*
 * Shows one row of a course report's student statistics. The row holds the item's type and
 * description, then the attended count, the unattended count and their sum, each followed by the
 * same unit character.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.StudentItem

class CourseStatisticsStudentViewHolder(val rootView:View,val mAdapter: BaseAdapter):RecyclerView.ViewHolder(rootView){
    companion object {
        const val layoutId = R.layout.item_of_course_report_item_student
    }
    //数据
     private val typeTitleStrTV:TextView = rootView.findViewById(R.id.typeTitleStrTV)
    //item内容
     private val typeTitle1TV:TextView = rootView.findViewById(R.id.typeTitle1TV)
     private val typeTitle2TV:TextView = rootView.findViewById(R.id.typeTitle2TV)
     private val typeTitle3TV:TextView = rootView.findViewById(R.id.typeTitle3TV)
     fun setViewData(bean:StudentItem){
         typeTitleStrTV.text = "${bean.type}  ${bean.desc}"
         typeTitle1TV.text = "${bean.numAttended}人"
         typeTitle2TV.text = "${bean.numUnattended}人"
        // Null counts are treated as 0 in the sum, so 5 attended with a null unattended value
        // gives 5.
        typeTitle3TV.text = "${(bean.numAttended ?: 0) +(bean.numUnattended ?: 0)}人"
     }

}
