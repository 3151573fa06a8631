/*
 * Shows one course's details in a RecyclerView row, namely its content, start time, duration and a
 * combined grade, term and subject label, and passes taps on each row section to callbacks carried
 * by the data item. setViewData reads a CourseEditInfoData: text is filled only when
 * courseDetailData is non-null, while the four tap handlers are reassigned on every bind.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R

class CourseEditCourseInfoViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {

    /**
     * The four layers are the tap targets and the TextViews below hold the values shown inside
     * them.
     */
    private val nameLayer = rootView.findViewById<View>(R.id.nameLayer)
    private val gradeSubjectLayer = rootView.findViewById<View>(R.id.gradeSubjectLayer)
    private val startTimeLayer = rootView.findViewById<View>(R.id.startTimeLayer)
    private val durationLayer = rootView.findViewById<View>(R.id.durationLayer)

    private val nameValueTV = rootView.findViewById<TextView>(R.id.nameValueTV)
    private val startTimeValueTV = rootView.findViewById<TextView>(R.id.startTimeValueTV)
    private val durationValueTV = rootView.findViewById<TextView>(R.id.durationValueTV)
    private val gradeSubjectValueTV = rootView.findViewById<TextView>(R.id.gradeSubjectValueTV)


    companion object {
        // Layout resource that the views above are looked up in.
        @LayoutRes
        const val layoutId = R.layout.item_of_course_edit_course_info
    }

    /**
     * Because holders are recycled, a null courseDetailData or courseMoreDetail leaves the text
     * from an earlier binding in place; only the tap listeners are always replaced.
     */
    fun setViewData(dataBean: CourseEditInfoData) {
        dataBean.courseDetailData?.also { data ->
            nameValueTV.text = data.courseContent
            startTimeValueTV.text = TimeUtils.getMDWeekHMStr(data.courseTime)
            // The suffix marks minutes, so a duration of 45 shows as "45分钟".
            durationValueTV.text = data.getSchedlueDuration().toString() + "分钟"
            data.courseMoreDetail?.also { detail ->
                // grade, term and subject joined by spaces, skipping empty parts
                val name = StringBuilder()
                // A part that is null or empty is skipped, so grade "G", no term and subject "S"
                // give "G S".
                if (detail.gradeName.isNullOrEmpty().not()) {
                    name.append(detail.gradeName)
                }
                if (detail.courseTermName.isNullOrEmpty().not()) {
                    name.append(" ")
                    name.append(detail.courseTermName)
                }
                if (detail.subjectName.isNullOrEmpty().not()) {
                    name.append(" ")
                    name.append(detail.subjectName)
                }
                // Both branches set the color, so a recycled row never keeps the grey placeholder
                // color next to real text.
                if (name.isNotEmpty()) {
                    gradeSubjectValueTV.text = "${name}"
                    gradeSubjectValueTV.setTextColorRes(R.color.text_color)
                } else {
                    gradeSubjectValueTV.text = "未填写"
                    gradeSubjectValueTV.setTextColorRes(R.color.color_text_666666)
                }
            }
        }

        // Each listener reads the handler from the current dataBean when tapped, and a null
        // handler makes that tap do nothing.
        nameLayer.setNoDoubleClickCallback {
            dataBean.handleCourseNameClicked?.invoke()
        }
        gradeSubjectLayer.setNoDoubleClickCallback {
            dataBean.handleGradSubjectClicked?.invoke()
        }
        startTimeLayer.setNoDoubleClickCallback {
            dataBean.handleStartTimeClicked?.invoke()
        }
        durationLayer.setNoDoubleClickCallback {
            dataBean.handleDurationClicked?.invoke()
        }

    }
}
