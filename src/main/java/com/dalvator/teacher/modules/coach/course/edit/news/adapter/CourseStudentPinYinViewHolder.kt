/*
 * Binds a pinyin header row: the TextView is looked up once when the holder is created, and each
 * bind only writes the item's string into it.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CourseStudentPinYinViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {
    companion object {
        const val layoutId = R.layout.item_of_course_student_pinyin
    }

    private val pinYinName = rootView.findViewById<TextView>(R.id.pinYinTextView)

    /**
     * Text is overwritten on every bind, so a recycled holder never keeps an earlier header.
     */
    fun setViewData(bean: CourseStudentPinYinData) {
        pinYinName.text = bean.pinYinFirstStr
    }
}
