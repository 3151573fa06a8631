/*
 * Binds the row for a course's public mode from a CoursePublicModeData. setViewData picks the
 * title and note strings by allowBystander, colors the title by the mode and the isOpen flag, and
 * shows the switch only when bystanding is allowed. Toggling the switch passes the new checked
 * state to the data's handlePublicCheckedCallBack, so whoever built the data decides what the
 * change does.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R

class CoursePubicModeViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {

    companion object{
        @JvmField
        val layoutId = R.layout.item_of_course_public_mode
    }

    private val publicCourseTV = rootView.findViewById<TextView>(R.id.publicCourseTV)
    private val bystandModeNoteTV = rootView.findViewById<TextView>(R.id.bystandModeNoteTV)
    private val publicTypeSwitchBtn = rootView.findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn)


    fun setViewData(dataBean: CoursePublicModeData) {
        // Only the exact value "2" takes this branch; null and every other value show the
        // bystander texts.
        if(dataBean.allowBystander == "2"){
            //完全公开
            publicCourseTV.text = getStringExt(mAdapter.context, R.string.course_detail_public_mode_title2)
            publicCourseTV.setTextColor(getColorExt(mAdapter.context, R.color.color_theme))
            bystandModeNoteTV.text = getStringExt(mAdapter.context, R.string.course_detail_public_mode_info2)
            publicTypeSwitchBtn.beGone()
        }else{
            //允许旁听
            publicCourseTV.text = getStringExt(mAdapter.context, R.string.course_detail_public_mode_title1)
            bystandModeNoteTV.text = getStringExt(mAdapter.context, R.string.course_detail_public_mode_info1)
            if(dataBean.isOpen){
                publicCourseTV.setTextColor(getColorExt(mAdapter.context, R.color.color_theme))
            }else{
                publicCourseTV.setTextColor(getColorExt(mAdapter.context, R.color.color_text_666666))
            }
            publicTypeSwitchBtn.beVisible()
            // A no-op listener replaces any listener left from an earlier binding before
            // setChecked, so setting a reused row's state cannot reach that older callback.
            publicTypeSwitchBtn.setOnCheckedChangeListener { _, _ -> }
            publicTypeSwitchBtn.setChecked(dataBean.isOpen)
        }

        publicTypeSwitchBtn.setOnCheckedChangeListener { buttonView, isChecked ->
            dataBean.handlePublicCheckedCallBack?.invoke(isChecked)
        }

     }
}
