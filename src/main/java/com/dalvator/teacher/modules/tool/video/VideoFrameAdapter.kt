/*
 * Shows a row of video frames: each item that is a String is loaded as an image, and each item is
 * labelled with a time worked out from its position and betweenDuration. The first item gets a
 * start margin of half the screen width and the last item gets an end margin of half the screen
 * width. Every other item has its margins cleared.
 */
package com.dalvator.teacher.modules.tool.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setMargin
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R

class VideoFrameAdapter(
    list: List<Any>,
    context: Context,
    private val frameList: List<String>,
    val betweenDuration: Int
) : BaseAdapter(list, context) {

    /**
     * Converts 50dp to pixels once, when the adapter is built. itemWidth exposes this value
     * read-only.
     */
    private val mItemWidth = DisplayUtils.dp2px(context, 50f)
    val itemWidth: Int
        get() = mItemWidth

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(getContext())
            .inflate(R.layout.item_of_video_frame, parent, false)
        return ContentViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as ContentViewHolder

        val item = getItemData(position)
        if (item is String) {
            h.imageView.loadFromUrl(item)
        }

        // For position p, the time is betweenDuration * (p + 1), so the first item is already one
        // interval in. For example, betweenDuration 2000 at position 2 gives 6000, and the integer
        // division turns it into 6 before formatting.
        val time = (betweenDuration * (position + 1))
        h.textView.text = TimeUtils.formatTime(time / 1000)

        // Holders are recycled, so margins are set on every bind. Without the final branch, a
        // middle item could keep the half-screen margin left over from an end item. A list of one
        // item takes only the position 0 branch, so it gets no end margin.
        if (position == 0) {
            h.rootView.setMargin(DisplayUtils.getScreenWidthPixels(context) / 2, 0, 0, 0)
        } else if (position == (data?.size ?: 0) - 1) {
            h.rootView.setMargin(0, 0, DisplayUtils.getScreenWidthPixels(context) / 2, 0)
        } else {
            h.rootView.setMargin(0, 0, 0, 0)
        }

    }

    inner class ContentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var textView: TextView = rootView.findViewById(R.id.textView)
        var imageView: ImageView = rootView.findViewById(R.id.imageView)
    }
}
