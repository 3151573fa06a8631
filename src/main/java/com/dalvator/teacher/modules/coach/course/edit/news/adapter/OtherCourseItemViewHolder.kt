/*
 * Binds one row of a course-detail list: the row's title goes into the key view, and the value
 * view gets a field of the shared course detail chosen by the row's item type. The time row joins
 * a formatted start time with a duration shown in minutes or hours.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.toStringFloat
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R

class OtherCourseItemViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
	RecyclerView.ViewHolder(rootView) {
	companion object {
		@JvmField
		val layoutId = R.layout.item_of_other_course_item
	}

	private val itemKeyTV: TextView = rootView.findViewById(R.id.itemKeyTV)
	private val itemValueTV: TextView = rootView.findViewById(R.id.itemValueTV)

	fun setViewData(bean: OtherCourseItemData) {

		itemKeyTV.text = bean.title
		// Item types that match no branch below leave itemValueTV's text as it was.
		when (bean.itemType) {
			OtherCourseItemData.TYPE_GRADE_SUBJECT -> {
				itemValueTV.text = bean.courseDetailData.getCourseGradeAndSubjectName()

			}
			OtherCourseItemData.TYPE_COURSE_TYPE -> {
				itemValueTV.text = bean.courseDetailData.getTeachingMethod()

			}
			OtherCourseItemData.TYPE_ADDRESS -> {
				itemValueTV.text = bean.courseDetailData.getRoomAddress()
			}
			OtherCourseItemData.TYPE_COURSE_NAME -> {
				itemValueTV.text = bean.courseDetailData.courseContent

			}
			OtherCourseItemData.TYPE_COURSE_TIME -> {
				val mdhmWeekHMStr = TimeUtils.getMDHMWeekHMStr(bean.courseDetailData.courseTime)
				// A null formatted time gives an empty prefix, so only the spacing and the
				// duration are shown.
				val buffer = StringBuffer(mdhmWeekHMStr ?: "")
				// Durations under 60, including zero or negative ones, are shown as minutes; for
				// example, 45 gives 45分钟.
				if (bean.courseDetailData.getSchedlueDuration() < 60) {
					buffer.append("  ")
					buffer.append("${bean.courseDetailData.getSchedlueDuration()}分钟")
				} else {
					buffer.append("  ")
					// Exact multiples of 60 use integer division, so 120 gives 2小时. Other values,
					// such as 90, become 1.5f and are passed to toStringFloat(1).
					if (bean.courseDetailData.getSchedlueDuration() % 60 == 0) {
						buffer.append("${bean.courseDetailData.getSchedlueDuration() / 60}小时")
					} else {
						buffer.append("${(bean.courseDetailData.getSchedlueDuration() / 60.0f).toStringFloat(1)}小时")
					}
				}

				itemValueTV.text = buffer


			}
		}

	}
}
