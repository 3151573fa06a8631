/*
 * Shows an empty-list placeholder by setting an image resource and a tip text from a
 * VideoListEmpty bean. It wires no click handling.
 */
package com.dalvator.teacher.modules.tool

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class VideoManagerVideoEmptyViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {
    companion object {
        @JvmField
        val mLayoutId = R.layout.item_of_video_empty
    }

    var emptyImageView:ImageView =rootView.findViewById(R.id.emptyImageView)
    var tipTextView:TextView =rootView.findViewById(R.id.tipTextView)

    fun setViewData(bean: VideoListEmpty) {
        // imgRes is passed to setImageResource, so it must be a valid drawable resource id.
        emptyImageView.setImageResource(bean.imgRes)
        tipTextView.text = bean.tipStr
    }
}
