/*
 * Fills a RecyclerView play list with SCVideoCardItem rows. Each row shows the item's title, and a
 * tap is logged and then passed to the inherited mItemClickHandler.
 */
package com.dalvator.teacher.modules.live.videocard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.infir.android.ktx.core.view.onClick

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R

class SCVideoPlayListAdapter(list: List<Any>?, context: Context) : BaseAdapter(list, context) {
    /**
     * attachToRoot is false, so the RecyclerView attaches the row itself while the parent's layout
     * params still apply.
     */
    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_video_card_play_list,
                parent, false
            )
        )
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // Every list entry must be an SCVideoCardItem; any other type makes this cast throw
            // ClassCastException.
            val item: SCVideoCardItem = getItemData(position) as SCVideoCardItem
            holder.titleTextView.text = item.title
            // The listener is set again on each bind, so a recycled row reports the item it shows
            // now and not an earlier one.
            holder.rootView.onClick {
                Logger.d("[LiveClass] [DrawingView] [PlayVideo] " + item.title)
                // If no handler has been set, the safe call makes the tap do nothing after the log
                // line.
                mItemClickHandler?.invoke(item)
            }

        }
    }

    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleTextView: TextView = rootView.findViewById(R.id.tvItemVideoCardTitle)
    }
}
