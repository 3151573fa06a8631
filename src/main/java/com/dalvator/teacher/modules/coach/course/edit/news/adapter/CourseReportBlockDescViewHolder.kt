/*
 * Binds a description row by writing the bean's text straight into the holder's root view.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CourseReportBlockDescViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {

    companion object {
        @JvmField
        @LayoutRes
        val layoutId = R.layout.item_of_course_report_block_description
    }

    fun setViewData(bean: CourseReportBlockDescriptionData) {
        // Only a TextView root gets the text; any other root view is left unchanged without error.
        if(rootView is TextView){
            rootView.text = bean.descriptionStr
        }
    }

}
