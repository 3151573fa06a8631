/*
 * Shows a mixed list of section titles, local video Files, empty placeholders and
 * MicroCourseVideoBean items. getAdapterItemViewType maps each item's class to a view-type
 * constant. onCreateVH picks the layout and holder for that constant. onBindVH then picks the
 * binding by holder class and casts the item to the matching type. These three mappings must stay
 * in step: an item type added to only one of them ends up as an empty view or causes a failed
 * cast. Most holders are given the adapter itself.
 */
package com.dalvator.teacher.modules.tool.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MicroCourseVideoBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.tool.VideoListEmpty
import com.dalvator.teacher.modules.tool.VideoManagerTitleBean
import com.dalvator.teacher.modules.tool.VideoManagerTitleViewHolder
import com.dalvator.teacher.modules.tool.VideoManagerVideoEmptyViewHolder
import com.dalvator.teacher.modules.tool.VideoManagerVideoFromServiceViewHolder
import com.dalvator.teacher.modules.tool.VideoManagerVideoViewHolder

import java.io.File

class VideoManageListAdapter(
    list: List<Any>, context: Context
) : BaseAdapter(list, context) {
    private var mTitleSelectListener: ((Int) -> Unit)? = null

    /**
     * Unknown items map to -1. -1 matches none of these constants, so it falls to the else branch
     * in onCreateVH.
     */
    companion object {
        const val VIEW_TYPE_TITLE = 0
        const val VIEW_TYPE_VIDEO_ITEM = 1
        const val VIEW_TYPE_VIDEO_Empty = 2
        const val VIEW_TYPE_VIDEO_FROM_SERVICE = 3
    }

    override fun onCreateVH(
        parent: ViewGroup,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            VIEW_TYPE_TITLE -> {
                view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_title_of_video_manager_title, parent, false)
                VideoManagerTitleViewHolder(view, this)
            }
            VIEW_TYPE_VIDEO_Empty -> {
                view =
                    LayoutInflater.from(getContext())
                        .inflate(R.layout.item_of_video_empty, parent, false)
                VideoManagerVideoEmptyViewHolder(view, this)
            }
            // Local and server videos use the same layout; only the holder class differs. The
            // explicit return gives the same result as the when value.
            VIEW_TYPE_VIDEO_ITEM -> {
                view =
                    LayoutInflater.from(getContext())
                        .inflate(R.layout.item_of_video_manage_list_video, parent, false)
                return VideoManagerVideoViewHolder(view, this)
            }
            VIEW_TYPE_VIDEO_FROM_SERVICE -> {
                view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_of_video_manage_list_video, parent, false)
                return VideoManagerVideoFromServiceViewHolder(view, this)
            }
            else -> {
                view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_of_course_empty_view, parent, false)
                CourseEmptyHolder(view)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // Runs for every bound position, whatever the item type, before the holder is filled in.
        mTitleSelectListener?.invoke(position)
        // Each cast is safe only while the item at this position still has the class that chose
        // the holder. If data changes without a notify, a cast can throw ClassCastException.
        when (holder) {
            is VideoManagerTitleViewHolder -> {
                holder.setViewData(getItemData(position) as VideoManagerTitleBean)
            }
            is VideoManagerVideoViewHolder -> {
                holder.setViewData(getItemData(position) as File)
            }
            is VideoManagerVideoEmptyViewHolder -> {
                holder.setViewData(getItemData(position) as VideoListEmpty)
            }
            is VideoManagerVideoFromServiceViewHolder -> {
                holder.setViewData(getItemData(position) as MicroCourseVideoBean)
            }
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        // A null data list gives null here, which maps to -1.
        val module = data?.get(position)
        return when (module) {
            is VideoManagerTitleBean -> VIEW_TYPE_TITLE
            is File -> VIEW_TYPE_VIDEO_ITEM
            is VideoListEmpty -> VIEW_TYPE_VIDEO_Empty
            is MicroCourseVideoBean -> VIEW_TYPE_VIDEO_FROM_SERVICE
            else -> -1
        }
    }

}
