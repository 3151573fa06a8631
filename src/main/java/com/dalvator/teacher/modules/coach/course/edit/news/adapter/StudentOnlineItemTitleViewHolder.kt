/*
 * Binds the title row of a student online-status list. Each of its two time views, the earlier
 * time and the current time, is filled and shown when its string has text, and hidden when the
 * string is null or empty.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beInvisible
import com.dalvator.teacher.R

class StudentOnlineItemTitleViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
	RecyclerView.ViewHolder(rootView) {
	companion object {
		@JvmField
		val layoutId = R.layout.item_of_student_online_status_item_title
	}

	private val beforeTime: TextView = rootView.findViewById(R.id.beforeTime)
	private val currentTime: TextView = rootView.findViewById(R.id.currentTime)

	fun setViewData(bean: StudentOnlineStatusTitleBean) {
		if (bean.preTime.isNullOrEmpty()) {
			beforeTime.beInvisible()
		} else {
			beforeTime.text = bean.preTime
			// Visibility is set back explicitly because a recycled holder may have hidden this
			// view for an earlier row.
			beforeTime.visibility = View.VISIBLE
		}

		if (bean.recentTime.isNullOrEmpty()) {
			currentTime.beInvisible()
		} else {
			currentTime.text = bean.recentTime
			currentTime.visibility = View.VISIBLE
		}
	}
}
