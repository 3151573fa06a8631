/*
 * Fills the course information card from CourseDetailInfoData: name, formatted start time,
 * duration in minutes, two yes/no flags, a status image and a grade, term and subject line. Each
 * call to setViewData rewrites all these views from the single mCourseDetailBean, and the view
 * references are looked up once when the holder is built.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R

class CourseInfoViewHolder(rootView: View, mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {

    val mAdapter: BaseAdapter = mAdapter
    val rootView = rootView

    fun setViewData(dataBean: CourseDetailInfoData) {
        val mCourseDetailBean = dataBean.mCourseDetailBean

        nameValueTV.text = mCourseDetailBean.courseContent

        // The start time is formatted by TimeUtils and not by this holder.
        startTimeValueTV.text = TimeUtils.getMDWeekHMStr(mCourseDetailBean.courseTime)

        durationCustomTV.text = "${mCourseDetailBean.getSchedlueDuration()}分钟"

        // The label reads the reverse of the check: a free course shows "否" (no charge) and a paid
        // one shows "是".
        if (mCourseDetailBean.isCourseFree()) {
            chargeValueTV.text = "否"
        } else {
            chargeValueTV.text = "是"
        }

        if (mCourseDetailBean.isPayForCommuniaction()) {
            collectionCommunicationValueTV.text = "是"
        } else {
            collectionCommunicationValueTV.text = "否"
        }

        // Only statuses "4" and "16" set an image; any other status clears the image.
        when (mCourseDetailBean.courseScheduleStatus) {
            "4" -> finishMarkTV.setImageResource(R.drawable.ic_course_finished)
            "16" -> finishMarkTV.setImageResource(R.drawable.ic_course_miss)
            else -> finishMarkTV.setImageDrawable(null)
        }
        // If courseMoreDetail is null, this block is skipped and gradeSubjectValueTV is not set
        // during this bind.
        mCourseDetailBean.courseMoreDetail?.let { courseMoreDetail ->
            val info = StringBuilder()
            // Each part is added only when it is non-empty. Every part after the grade gets a
            // space in front, so grade "三年级" with subject "数学" and no term gives "三年级 数学".
            if (!courseMoreDetail.gradeName.isNullOrEmpty()) {
                info.append(courseMoreDetail.gradeName)
            }

            if (!courseMoreDetail.courseTermName.isNullOrEmpty()) {
                info.append(" ")
                info.append(courseMoreDetail.courseTermName)
            }

            if (!courseMoreDetail.subjectName.isNullOrEmpty()) {
                info.append(" ")
                info.append(courseMoreDetail.subjectName)
            }

            // When all three parts are missing, the placeholder "未填写" is shown in a grey color,
            // and the normal text color is set again once data is present.
            if (info.isNotEmpty()) {
                gradeSubjectValueTV.text = info.toString()
                gradeSubjectValueTV.setTextColorRes(R.color.text_color)
            } else {
                gradeSubjectValueTV.text = "未填写"
                gradeSubjectValueTV.setTextColorRes(R.color.color_text_666666)
            }

        }
    }

    companion object {
        @JvmField
        val layoutId = R.layout.item_of_course_detail_info
    }

    /**
     * Lookups run at construction, so the row layout must contain each of these ids.
     */
    private var nameValueTV: TextView = rootView.findViewById(R.id.nameValueTV)
    private var startTimeValueTV: TextView = rootView.findViewById(R.id.startTimeValueTV)
    private var durationCustomTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.durationCustomTV)
    private var chargeValueTV: TextView = rootView.findViewById(R.id.chargeValueTV)
    private var collectionCommunicationValueTV: TextView = rootView.findViewById(R.id.collectionCommunicationValueTV)
    private var finishMarkTV: ImageView = rootView.findViewById(R.id.finishMarkTV)
    private var gradeSubjectValueTV: TextView = rootView.findViewById(R.id.gradeSubjectValueTV)
}
