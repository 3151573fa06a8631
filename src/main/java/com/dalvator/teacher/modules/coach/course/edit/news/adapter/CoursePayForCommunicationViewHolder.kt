/*
 * Binds a row that states whether a course has the pay-for-communication setting, using
 * isPayForCommuniaction() on the course detail bean inside a PayForCommunicationBean.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class CoursePayForCommunicationViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    companion object{
        @JvmField
        val layoutId = R.layout.item_of_pay_for_comm_new
    }

    private val stateTextView = rootView.findViewById<TextView>(R.id.stateTextView)

    fun setViewData(dataBean: PayForCommunicationBean) {
        // True shows 是 and false shows 否; both are fixed text, not string resources.
        if(dataBean.mCourseDetailBean.isPayForCommuniaction()){
            stateTextView.setText("是")
        }else{
            stateTextView.setText("否")
        }
    }
}
