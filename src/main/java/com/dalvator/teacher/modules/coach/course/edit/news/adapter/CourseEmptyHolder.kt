/*
 * Holder for an empty-state row with no binding logic; it only declares its layout resource, and
 * its adapter reference may be null.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CourseEmptyHolder(val rootView: View, val mAdapter: BaseAdapter? = null) : RecyclerView.ViewHolder(rootView) {
    companion object {
        @LayoutRes
        const val layoutId = R.layout.item_of_course_empty_view
    }
}
