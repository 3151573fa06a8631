/*
 * Binds a MicroCourseVideoBean to a server video row, showing its name, update time and rounded
 * preview. A tap on the whole row sends the bean to mItemClickHandler. A tap on the more-menu icon
 * sends the icon and the bean to mItemChildClickHandler.
 */
package com.dalvator.teacher.modules.tool

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.loadRoundImg
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MicroCourseVideoBean

class VideoManagerVideoFromServiceViewHolder(val rootView: View, val mAdapter: BaseAdapter) : RecyclerView.ViewHolder(rootView) {
    companion object {
        @JvmField
        val mLayoutId = R.layout.item_of_video_manage_list_video
    }
    var headIV:ImageView =rootView.findViewById(R.id.headIV)
    var titleTV:TextView =rootView.findViewById(R.id.titleTV)
    var dateTV:TextView =rootView.findViewById(R.id.dateTV)
    var moreMenuIV:ImageView =rootView.findViewById(R.id.moreMenuIV)
    var uploadYunIV:ImageView =rootView.findViewById(R.id.uploadYunIV)

    fun setViewData(bean: MicroCourseVideoBean) {
        // The row listener is replaced on each bind, so a recycled row reports the bean it is
        // showing now.
        rootView.setNoDoubleClickCallback {
            mAdapter.mItemClickHandler?.invoke(bean)
        }
        // The upload icon is hidden on every bind of this row type.
        uploadYunIV.beGone()
        titleTV.text = bean.video_name
        dateTV.text = bean.updated_at
        // A missing preview image or a missing fileUrl both fall back to an empty string before
        // loading.
        val fileUrl = bean.preview_image?.fileUrl ?: ""
        headIV.loadRoundImg(fileUrl,5)
        // The menu tap passes the icon view itself as the first handler argument, so the handler
        // can tell it apart from other child taps.
        moreMenuIV.setNoDoubleClickCallback {
            mAdapter.mItemChildClickHandler?.invoke(it, bean)
        }
    }
}
