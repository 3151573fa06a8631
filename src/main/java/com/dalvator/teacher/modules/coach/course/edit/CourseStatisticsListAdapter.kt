/*
 * Fills a course statistics list in which every row shares one layout: a leading text and up to
 * three trailing values, whatever kind of item it shows. Binding smart-casts each item and calls
 * the matching setData overload. The overloads cover two-field, three-field, student-attendance
 * and online rows, and each writes only the views it needs. Row height is a fixed 35 dp value
 * converted to pixels once and cached.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.OnlineItem
import com.dalvator.teacher.modules.coach.bean.SimpleThreeItem
import com.dalvator.teacher.modules.coach.bean.SimpleTwoItem
import com.dalvator.teacher.modules.coach.bean.StudentItem

/**
 * 课程统计
 */
class CourseStatisticsListAdapter(list: List<Any>, context: Context): BaseAdapter(list, context) {

    private var mItemHeight = 0

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_statistics_list, parent, false)
        return ContentViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val contentHolder = holder as ContentViewHolder
        val bean = getItemData(position)
        // Items of any other type bind nothing and leave the recycled row as it was.
        when (bean) {
            is SimpleTwoItem -> {
                contentHolder.setData(bean)
            }
            is SimpleThreeItem -> {
                contentHolder.setData(bean)
            }
            is OnlineItem -> {
                contentHolder.setData(bean)
            }
            is StudentItem -> {
                contentHolder.setData(bean)
            }
        }

    }

    /**
     * Converts 35 dp once and caches the result; at density 3.0 this is 105 px.
     */
    fun getItemHeight(): Int {
        if (mItemHeight <= 0) {
            mItemHeight = DisplayUtils.dp2px(context, 35f)
        }
        return mItemHeight
    }

    inner class ContentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var firstTV = rootView.findViewById<TextView>(R.id.firstTV)
        var secondTV = rootView.findViewById<TextView>(R.id.secondTV)
        var firstEndTV = rootView.findViewById<TextView>(R.id.firstEndTV)
        var secondEndTV = rootView.findViewById<TextView>(R.id.secondEndTV)
        var thirdEndTV = rootView.findViewById<TextView>(R.id.thirdEndTV)

        /**
         * Each overload changes only the views it touches, so the other views of a recycled row
         * keep the text or width an earlier bind gave them.
         */
        fun setData(bean: SimpleTwoItem) {
            firstTV.adjustWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
            firstEndTV.adjustWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
            firstTV.text = bean.name
            firstEndTV.text = bean.value

        }

        fun setData(bean: SimpleThreeItem) {
            firstEndTV.adjustWidth(LinearLayout.LayoutParams.WRAP_CONTENT)
            // Name and description are joined by three spaces in the leading text.
            firstTV.text = "${bean.name}   ${bean.desc}"
            firstEndTV.text = bean.value
        }

        fun setData(bean: StudentItem) {
            firstTV.text = "${bean.type}   ${bean.desc}"
            thirdEndTV.text = bean.numAttended.toString()
            secondEndTV.text = bean.numUnattended.toString()
            // Null counts add in as 0. For example, 3 attended and a null unattended count give a
            // total of 3, while the unattended column shows the text null.
            val firstEnd = (bean.numAttended ?: 0) + (bean.numUnattended ?: 0)
            firstEndTV.text = firstEnd.toString()
        }

        fun setData(bean: OnlineItem) {
            firstTV.text = bean.type
            // A missing number shows as a dash instead of a count.
            firstEndTV.text = if (bean.num != null) bean.num.toString() else "-"
        }
    }
}
