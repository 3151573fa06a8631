/*
 * Binds one clip in the editing strip. It shows the duration, a 1-based index and a cover image
 * loaded by Glide. The right add button's visibility follows whether this is the last item. The
 * bean's extra value decides which one of three views is marked selected: the cover, the left add
 * button or the right add button.
 */
package com.dalvator.teacher.videoedit.adapter

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvator.common.extensions.beVisibleIf
import com.dalvator.common.extensions.toFile
import com.dalvator.mediakit.util.VideoSourceBean
import com.dalvator.teacher.R
import com.dalvator.teacher.videoedit.utils.StringFormatUtls

class VideoViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    fun bindData(videoBean: VideoSourceBean, position: Int, isLastItem: Boolean) {
        rootView.findViewById<TextView>(R.id.videoDuration).apply {
            text = StringFormatUtls.formatMillSecondsToString(videoBean.videoDuration)
        }
        rootView.findViewById<ImageView>(R.id.addVideoRightBtn).apply {
            beVisibleIf(isLastItem)
        }
        // A null or non-Int extra falls back to 0 and reaches the else branch.
        when (videoBean.extra as? Int ?: 0) {
            // 1 selects the cover.
            1 -> {
                rootView.findViewById<ImageView>(R.id.videoCover).apply {
                    // Every branch sets all three views explicitly, so a recycled holder does not
                    // keep the previous row's selection.
                    isSelected = true
                }
                rootView.findViewById<ImageView>(R.id.addVideoLeftBtn).apply {
                    isSelected = false
                }
                rootView.findViewById<ImageView>(R.id.addVideoRightBtn).apply {
                    isSelected = false
                }
            }
            // 2 selects only the left add button.
            2 -> {
                rootView.findViewById<ImageView>(R.id.videoCover).apply {
                    isSelected = false
                }
                rootView.findViewById<ImageView>(R.id.addVideoLeftBtn).apply {
                    isSelected = true
                }
                rootView.findViewById<ImageView>(R.id.addVideoRightBtn).apply {
                    isSelected = false
                }
            }
            // 3 selects only the right add button.
            3 -> {
                rootView.findViewById<ImageView>(R.id.videoCover).apply {
                    isSelected = false
                }
                rootView.findViewById<ImageView>(R.id.addVideoLeftBtn).apply {
                    isSelected = false
                }
                rootView.findViewById<ImageView>(R.id.addVideoRightBtn).apply {
                    isSelected = true
                }
            }
            else -> {
                // Any other value clears the selection on all three views.
                rootView.findViewById<ImageView>(R.id.videoCover).apply {
                    isSelected = false
                }
                rootView.findViewById<ImageView>(R.id.addVideoLeftBtn).apply {
                    isSelected = false
                }
                rootView.findViewById<ImageView>(R.id.addVideoRightBtn).apply {
                    isSelected = false
                }
            }
        }

        rootView.findViewById<TextView>(R.id.videoIndexText).apply {
            text = (position + 1).toString()
        }
        // The image loads into videoCover, the same view whose selected state was set above.
        Glide.with(rootView.context).load(Uri.fromFile(videoBean.coverImage.toFile()))
            .into(rootView.findViewById<ImageView>(R.id.videoCover))
    }
}
