/*
 * Shows the count of selected materials and forwards taps to the data's callback. The holder finds
 * its text view once. Each setViewData call formats the count and attaches the listener again.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CourseDetailMaterialManagerViewHolder(val rootView: View, val mAdapter : BaseAdapter) : RecyclerView.ViewHolder(rootView){


    companion object {
        @JvmField
        val layoutId = R.layout.include_course_detail_material_manager
    }


    private val showAllSelectMaterialTV = rootView.findViewById<TextView>(R.id.showAllSelectMaterialTV)




    fun setViewData(dataBean: CourseDetailMaterialData){

        // String.format fills the resource's placeholder with materialCount, so a count of 3 shows
        // 3.
        showAllSelectMaterialTV.text = String.format(mAdapter.context.getStringExt(R.string.show_already_select_material_with_count),dataBean.materialCount)
        showAllSelectMaterialTV.setNoDoubleClickCallback {
            // The callback is read at tap time, so one assigned after binding still fires. A null
            // callback does nothing.
            dataBean.handleSelectMaterialCallBack?.invoke()
        }
    }


}
