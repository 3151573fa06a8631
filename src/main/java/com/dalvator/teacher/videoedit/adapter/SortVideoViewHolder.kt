/*
 * Fills one reorderable row. It shows the formatted duration, a 1-based index from the bound
 * position, and the selected state taken from the bean's extra field. Glide loads the cover
 * thumbnail from the bean's coverImage path.
 */
package com.dalvator.teacher.videoedit.adapter

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvator.common.extensions.toFile
import com.dalvator.mediakit.util.VideoSourceBean
import com.dalvator.teacher.R
import com.dalvator.teacher.videoedit.utils.StringFormatUtls

class SortVideoViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    fun bindData(videoBean: VideoSourceBean, position: Int) {
        rootView.findViewById<TextView>(R.id.videoDuration).apply {
            text = StringFormatUtls.formatMillSecondsToString(videoBean.videoDuration)
        }
        rootView.findViewById<TextView>(R.id.videoIndexText).apply {
            // The position is 0-based, so the row at position 0 shows "1".
            text = (position + 1).toString()
        }
        // extra 1 marks the selected video (VideoEditActivity.selectVideo).
        rootView.isSelected = videoBean.extra == 1
        // coverImage is turned into a File and then a file Uri before Glide loads it into
        // videoCover.
        Glide.with(rootView.context).load(Uri.fromFile(videoBean.coverImage.toFile()))
            .into(rootView.findViewById<ImageView>(R.id.videoCover))
    }
}
