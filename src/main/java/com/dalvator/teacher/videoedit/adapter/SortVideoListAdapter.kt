/*
 * Backs a list of VideoEditBean rows that can be reordered. onCreateVH inflates item_video_list2
 * into a SortVideoViewHolder. onBindVH passes that holder the VideoSourceBean pulled out of the
 * item and the row position. onMove rearranges the adapter's list in place and then reports a
 * single move.
 */
package com.dalvator.teacher.videoedit.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.mediakit.util.VideoSourceBean
import com.dalvator.teacher.R
import com.dalvator.teacher.videoedit.data.VideoEditBean

import java.util.Collections

class SortVideoListAdapter(data: MutableList<VideoEditBean>, context: Context) :
    BaseAdapter(data, context) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_video_list2, parent, false)
        return SortVideoViewHolder(rootView)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val videoBean = getMyItemData(position)
        (holder as SortVideoViewHolder).bindData(videoBean, position)
    }

    /**
     * Throws ClassCastException if the stored item at this position is not a VideoEditBean.
     */
    fun getMyItemData(position: Int): VideoSourceBean {
        return (getItemData(position) as VideoEditBean).videoBean
    }

    /**
     * Equal positions return early, so a no-op drag sends no notification.
     */
    fun onMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) {
            return
        }
        // 2.修改数据源
        if (fromPosition < toPosition) {
            // Each adjacent swap carries the moved item one slot forward. For example, moving 1 to
            // 3 swaps (1,2) and then (2,3), so the old items 2 and 3 shift to 1 and 2.
            for (i in fromPosition until toPosition) {
                Collections.swap(getData(), i, i + 1)
            }
        } else {
            // Moving backward bubbles the item toward the front. For example, moving 3 to 1 swaps
            // (3,2) and then (2,1).
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(getData(), i, i - 1)
            }
        }
        // 3.通知RecyclerView刷新数据
        notifyItemMoved(fromPosition, toPosition)
    }
}
