/*
 * Lists local video File items. Each row's title is the course name that LocalVideoManager holds
 * for the file-name prefix. If there is no such name, the title is built from the number after the
 * last underscore. The date comes from lastModified, the thumbnail is loaded from the file path,
 * and the duration view is always hidden. Items that are not Files are not bound. getFileSize
 * turns a byte count into a short text with a unit, and is separate from binding.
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
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R

import java.io.File

class VideoListAdapter(list: MutableList<out Any>, context: Context) : BaseAdapter(list, context) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(getContext())
            .inflate(R.layout.item_of_tools_video_list, parent, false)
        return VideoViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val videoFile = getItemData(position)
        // A non-File item returns early, so a recycled holder keeps whatever it showed before.
        if (videoFile !is File) {
            return
        }

        val h = holder as VideoViewHolder
        // A click passes this row's File to mItemClickHandler, if it is set.
        h.rootView.setNoDoubleClickCallback {
            mItemClickHandler?.invoke(videoFile)
        }

        // The lookup key is the name up to the last underscore, plus an underscore. For example,
        // "lesson_12345.mp4" gives "lesson_". A name with no underscore gives the whole name plus
        // "_".
        var courseName = LocalVideoManager.getCourseName(
            videoFile.name.substringBeforeLast("_") + "_"
        )
        if (courseName.isNullOrEmpty()) {
            // Falls back to the text between the last underscore and the last dot. For
            // "lesson_12345.mp4" that is "12345", which is read as a long (0 if it cannot be
            // parsed) and shown as a date with a fixed suffix added.
            h.titleTV.text =
                TimeUtils.longTimeToDateStr(videoFile.name
                    .substringBeforeLast(".")
                    .substringAfterLast("_").myToLong(0L)
                ) + "录制的直播课"
        } else {
            h.titleTV.text = courseName
        }
        h.dateTV.text = TimeUtils.getDateStr(videoFile.lastModified())
        h.headIV.loadFromUrl(videoFile.absolutePath)
        h.durationTV.beGone()
    }

    /**
     * Each step up needs more than 1024, so 1024 gives "1024.0 B", 1536 gives "1.5 KB", and
     * 3145728 gives "3.0 M". String.format uses the default locale, so the decimal separator can
     * be a comma. The byte branch prints the Float as is, for example "512.0 B".
     */
    fun getFileSize(fileSize: Long): String {
        val size = fileSize.toFloat()
        return when {
            size > 1024f -> {
                val fileSizeKb = size / 1024.0f
                when {
                    fileSizeKb > 1024f -> {
                        val fileSizeMB = fileSizeKb / 1024.0f
                        when {
                            fileSizeMB > 1024f -> {
                                String.format("%.1f", (fileSizeMB / 1024.0f)) + " G"
                            }
                            else -> {
                                //  M
                                String.format("%.1f", fileSizeMB) + " M"
                            }
                        }
                    }
                    else -> {
                        // KB
                        String.format("%.1f", fileSizeKb) + " KB"
                    }
                }
            }
            else -> {
                size.toString() + " B"
            }
        }
    }

    inner class VideoViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
        var titleTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTV)
        var dateTV: TextView = rootView.findViewById(R.id.dateTV)
        var durationTV: TextView = rootView.findViewById(R.id.durationTV)
        var makeTV: TextView = rootView.findViewById(R.id.makeTV)

    }
}
