/*
 * Binds a course statistics row whose data can be one of three item types. setViewData picks the
 * matching setData overload by runtime type, and each overload writes a label into firstTV and a
 * value into firstEndTV.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.OnlineItem
import com.dalvator.teacher.modules.coach.bean.SimpleThreeItem
import com.dalvator.teacher.modules.coach.bean.SimpleTwoItem

class CourseStatisticsViewHolder(val rootView:View,val mAdapter:BaseAdapter):RecyclerView.ViewHolder(rootView){
    companion object {
        const val layoutId = R.layout.item_of_course_statistics_list
    }
    var firstTV:TextView = rootView.findViewById(R.id.firstTV)
    var secondTV:TextView = rootView.findViewById(R.id.secondTV)
    var firstEndTV:TextView = rootView.findViewById(R.id.firstEndTV)
    var secondEndTV:TextView = rootView.findViewById(R.id.secondEndTV)
    var thirdEndTV:TextView = rootView.findViewById(R.id.thirdEndTV)
    /**
     * Any other bean type matches no branch, so the row keeps whatever text it had before.
     */
    fun setViewData(bean:Any) {
        when (bean) {
            is SimpleTwoItem->setData(bean)
            is SimpleThreeItem->setData(bean)
            is OnlineItem->setData(bean)
        }
    }
    /**
     * Two-field items size both the label and the value to their content before the text is set.
     */
    fun setData(bean: SimpleTwoItem) {
        firstTV.adjustWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        firstEndTV.adjustWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        firstTV.text = bean.name
        firstEndTV.text = bean.value

    }
    /**
     * Three-field items join name and description with spaces in the label and size only the value
     * to its content.
     */
    fun setData(bean: SimpleThreeItem) {
        firstEndTV.adjustWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        firstTV.text = "${bean.name}   ${bean.desc}"
        firstEndTV.text = bean.value
    }
    fun setData(bean: OnlineItem) {

        firstTV.text = bean.type

        // The dash shows only when num is null. The let block ends in an assignment and so yields
        // Unit, not null.
        bean.num?.let {
            firstEndTV.text = "${bean.num}"
        } ?: apply {
            firstEndTV.text = "-"
        }
    }

}
