/*
 * Shows a mixed list in which the class of each item picks its row: MaterialDetailBean items
 * become video rows, SelectVideoFooterBean items become a text footer, and any other item gets an
 * empty-view holder. getAdapterItemViewType maps an item to a type code, onCreateVH inflates the
 * layout for that code, and onBindVH casts the item back and passes it to the holder's setData.
 * Video rows show the name, a rounded cover and a duration, and they pass their bean to
 * mItemClickHandler when tapped.
 */
package com.dalvator.teacher.modules.live.panels.selectvideo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadRoundImg
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.material.bean.SelectVideoFooterBean

/**
 * Items are typed as Any, so one list can mix video beans and footer beans.
 */
class SCVideoMaterialAdapter(context: Context, listData: List<Any>) :
    BaseAdapter(listData, context) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_VIDEO -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_of_video_material_list, parent, false)
                VideoViewHolder(view)
            }

            VIEW_TYPE_FOOTER -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_of_video_material_list_footer, parent, false)
                VideoMaterialsFooterViewHolder(view)
            }

            else -> {
                val rootView =
                    LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false)
                // Type -1, which is returned for items of any other class, ends up here, and
                // onBindVH binds no data to this holder.
                CourseEmptyHolder(rootView,this@SCVideoMaterialAdapter)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoViewHolder) {
            // The cast holds because a VideoViewHolder is created only for VIEW_TYPE_VIDEO, and
            // only MaterialDetailBean items get that type.
            val dataBean = getItemData(position) as MaterialDetailBean
            holder.setData(dataBean)
        } else if (holder is VideoMaterialsFooterViewHolder) {
            val dataBean = getItemData(position) as SelectVideoFooterBean
            holder.setData(dataBean)
        }

    }

    inner class VideoViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val coverIV = rootView.findViewById<ImageView>(R.id.coverIV)
        val durationTimeTV = rootView.findViewById<TextView>(R.id.durationTimeTV)
        val materialNameTV = rootView.findViewById<TextView>(R.id.materialNameTV)

        fun setData(dataBean: MaterialDetailBean) {
            materialNameTV.text = dataBean.materialName
            // When there is no preview image, the loader gets an empty URL.
            val imageUrl = dataBean.previewImage?.fileUrl ?: ""
            coverIV.loadRoundImg(imageUrl, DisplayUtils.dp2pxf(context, 4f).toInt())
            if (dataBean.fileItems.isNullOrEmpty().not()) {
                // Only the first file item's duration is read. A null attribute or null duration
                // falls back to the string "0".
                val seconds = (dataBean.fileItems!![0].attribute?.duration ?: "0").myToLong(0L)
                durationTimeTV.text = TimeUtils.secondToString(seconds)
                durationTimeTV.beVisible()
            }else{
                // Holders are recycled, so hiding the view here stops a bean with no files from
                // showing the duration left over from an earlier row.
                durationTimeTV.beGone()
            }
            // The listener is set again on each bind, so a click always reports the bean that is
            // shown now. If no handler is set, clicks do nothing.
            rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(dataBean)
            }
        }
    }

    inner class VideoMaterialsFooterViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {

        fun setData(dataBean: SelectVideoFooterBean) {
            // The footer layout's root must itself be a TextView, or this cast throws.
            val tv = rootView as TextView
            tv.text = dataBean.message

        }


    }

    companion object {
        /**
         * getAdapterItemViewType returns these codes, and onCreateVH matches on them.
         */
        const val VIEW_TYPE_VIDEO    = 1

        const val VIEW_TYPE_FOOTER = 2
    }

    override fun getAdapterItemViewType(position: Int): Int {

        return when (getItemData(position)) {
            is MaterialDetailBean -> {
                VIEW_TYPE_VIDEO
            }

            is SelectVideoFooterBean -> {
                VIEW_TYPE_FOOTER
            }
            else -> {
                -1
            }
        }
    }
}
