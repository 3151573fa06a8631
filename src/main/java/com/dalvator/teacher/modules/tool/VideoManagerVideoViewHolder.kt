/*
 * Binds one local video File to a list row, showing its name, last-modified date and a rounded
 * image loaded from its path. A tap on the row goes to the adapter's item click handler with the
 * File. Taps on the more-menu or upload icon go to the child click handler with the tapped view,
 * so one handler can tell them apart.
 */
package com.dalvator.teacher.modules.tool

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadRoundImg
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R

import java.io.File

class VideoManagerVideoViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    /**
     * headIV, titleTV and moreMenuIV use ids from com.dalvator.wuyiteacher.R, while dateTV and
     * uploadYunIV use this module's R.
     */
    var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
    var titleTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTV)
    var dateTV: TextView = rootView.findViewById(R.id.dateTV)
    var moreMenuIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.moreMenuIV)
    var uploadYunIV: ImageView = rootView.findViewById(R.id.uploadYunIV)
    companion object{
        @JvmField
        val mLayoutId = R.layout.item_of_video_manage_list_video
    }

    fun setViewData(bean: File) {
        // Listeners are replaced on every bind, so a recycled row reports the File it now shows;
        // while a handler is null, taps do nothing.
        rootView.setNoDoubleClickCallback{
            mAdapter.mItemClickHandler?.invoke(bean)
        }
        titleTV.text = bean.name
        dateTV.text = TimeUtils.getDateStr(bean.lastModified())
        headIV.loadRoundImg(bean.absolutePath,5)
        moreMenuIV.setNoDoubleClickCallback{
            mAdapter.mItemChildClickHandler?.invoke(it,bean)
        }
        uploadYunIV.setNoDoubleClickCallback{
            mAdapter.mItemChildClickHandler?.invoke(it,bean)
        }
    }

}
