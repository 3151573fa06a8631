/*
 * Binds a section title row with an optional icon and an optional clickable info text; the three
 * views are found once at construction and setViewData sets each one from a CourseReportTitleData
 * on every bind.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CourseReportItemTitleViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {

    companion object {
        @JvmField
        @LayoutRes
        val layoutId = R.layout.item_of_course_report_item_title
    }

    private val titleIconIV:ImageView = rootView.findViewById(R.id.titleIconIV)
    private val itemTitleTV:TextView = rootView.findViewById(R.id.itemTitleTV)
    private val infoTV:TextView = rootView.findViewById(R.id.infoTV)

    fun setViewData(bean: CourseReportTitleData) {
        // A null iconResId calls beGone on the icon; a non-null one sets the image and then calls
        // beVisible, so a recycled row does not keep an old icon state.
        bean.iconResId?.let {
            titleIconIV.setImageResource(it)
            titleIconIV.beVisible()
        }?:run {
            titleIconIV.beGone()
        }
        if(bean.rightInfoStr.isNullOrEmpty()){
            infoTV.beGone()
        } else {
            infoTV.beVisible()
            infoTV.text = bean.rightInfoStr
            infoTV.setNoDoubleClickCallback {
                // A null rightInfoClicked makes the tap do nothing.
                bean.rightInfoClicked?.invoke()
            }
        }

        itemTitleTV.text = bean.titleStr

    }



}
