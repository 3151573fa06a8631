/*
 * Shows a course price in one of two text views, chosen by isCaneEdit on each bind: an editable
 * style that reacts to taps, or a plain read-only style with no click handling.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class HighContactPriceViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {

    private val customContactTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.customContactTV)
    private val customContactTVSolid: TextView = rootView.findViewById(R.id.customContactTVSolid)

    fun setViewData(dataBean: CourseHighContactPriceData) {
        // Both views get the price, so whichever one is visible already holds it.
        customContactTV.text = dataBean.price
        customContactTVSolid.text = dataBean.price
        if (dataBean.isCaneEdit) {
            customContactTVSolid.beGone()
            customContactTV.beVisible()
            rootView.setNoDoubleClickCallback {
                // The callback is invoked with an empty string, not with the current price.
                dataBean.handlePriceChange?.invoke("")
            }
        } else {
            customContactTVSolid.beVisible()
            customContactTV.beGone()
            // This clears a listener left behind by an earlier editable bind of this recycled
            // holder.
            rootView.setOnClickListener(null)
        }
    }

    companion object {
        @LayoutRes
        @JvmField
        val layoutId = R.layout.item_of_high_contact_price
    }
}
