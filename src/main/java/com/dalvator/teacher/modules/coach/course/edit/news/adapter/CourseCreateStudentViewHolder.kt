/*
 * Binds one contact row in a RecyclerView list. The holder looks up its views once at
 * construction, and setViewData fills them from a ContactBean and routes taps on the row and the
 * end icon to the owning adapter's click handlers.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

class CourseCreateStudentViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {

    companion object {
        @JvmField
        val layoutId = R.layout.item_of_course_create_student_item
    }

    var payStatusMarkTV = rootView.findViewById<TextView>(R.id.payStatusMarkTV)
    var headIV = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.headIV)
    var nameTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.nameTV)
    var phoneTV = rootView.findViewById<TextView>(R.id.phoneTV)
    var endIV = rootView.findViewById<ImageView>(R.id.endIV)

    fun setViewData(bean: ContactBean,isPriceSetting: Boolean) {
        // Listeners are set again on every bind, so a recycled holder reports its current bean. If
        // the adapter's handler is null, the tap does nothing.
        rootView.setNoDoubleClickCallback {
            mAdapter.mItemClickHandler?.invoke(bean)
        }
        // Passes the tapped view and its bean, so the handler can tell this icon apart from a row
        // tap.
        endIV.setNoDoubleClickCallback {
            mAdapter.mItemChildClickHandler?.invoke(endIV, bean)
        }
        headIV.loadUserIcon(bean.getUserImageUrl())
        nameTV.text = bean.getUserName()
        phoneTV.text = bean.mobilePhone

        // The pay-status marker depends on both payStatus and isBystand.
        CourseStudnetPayStatus.setBgDrawableByStatus(bean.payStatus,bean.isBystand,payStatusMarkTV)
    }
}
