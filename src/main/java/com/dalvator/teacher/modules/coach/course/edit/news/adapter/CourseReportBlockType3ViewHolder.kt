/*
 * Binds a row with one title and three labels: the four TextViews are looked up once when the
 * holder is built, and each setViewData call overwrites all four texts from a
 * CourseReportBlockTypeCount3.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CourseReportBlockType3ViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {

    companion object {
        @JvmField
        @LayoutRes
        val layoutId = R.layout.item_of_course_report_item_type_online_time
    }

    /**
     * These lookups run during construction, so the inflated layout must contain all four ids or
     * building the holder throws.
     */
    private val typeTitleStrTV: TextView = rootView.findViewById(R.id.typeTitleStrTV)
    private val typeTitle1TV: TextView = rootView.findViewById(R.id.typeTitle1TV)
    private val typeTitle2TV: TextView = rootView.findViewById(R.id.typeTitle2TV)
    private val typeTitle3TV: TextView = rootView.findViewById(R.id.typeTitle3TV)


    fun setViewData(bean: CourseReportBlockTypeCount3) {
        typeTitleStrTV.text = bean.typeTitleStr
        typeTitle1TV.text = bean.typeStr1
        typeTitle2TV.text = bean.typeStr2
        typeTitle3TV.text = bean.typeStr3
    }

}
