/*
 * Binds a VideoManagerTitleBean to a header row by setting the title text and showing or hiding
 * the arrow and subtitle. When isShowMore is true, taps on the title or the arrow go to the
 * adapter's mItemChildClickHandler with the tapped view and the bean.
 */
package com.dalvator.teacher.modules.tool

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class VideoManagerTitleViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
    RecyclerView.ViewHolder(rootView) {
    companion object {
        @JvmField
        val mLayoutId = R.layout.item_title_of_video_manager_title
    }

    var titleTextView:TextView =rootView.findViewById(R.id.titleTextView)
    var arrowTV:TextView =rootView.findViewById(R.id.arrow)
    var subTitleTV:TextView =rootView.findViewById(R.id.subTitleTV)

    fun setViewData(bean: VideoManagerTitleBean) {
        titleTextView.text = bean.mtitle
        if (bean.isShowMore) {
            arrowTV.beVisible()
        } else {
            arrowTV.beGone()
        }
        // Both a null subtitle and an empty string hide the subtitle view, so no blank line is
        // left showing.
        if (bean.subTitle.isNullOrEmpty()) {
            subTitleTV.beGone()
        } else {
            subTitleTV.beVisible()
            subTitleTV.text = bean.subTitle
        }

        // Both listeners are set again on every bind, so a recycled holder never fires for the
        // bean it showed before.
        if (bean.isShowMore) {
            titleTextView.setNoDoubleClickCallback {
                // mItemChildClickHandler is nullable, so a tap does nothing when the adapter has
                // no handler set.
                mAdapter.mItemChildClickHandler?.invoke(it, bean)
            }

            arrowTV.setNoDoubleClickCallback {
                mAdapter.mItemChildClickHandler?.invoke(it, bean)
            }
        } else {
            // Clicks are swallowed when there is nothing more to show
            titleTextView.setNoDoubleClickCallback {
            }

            arrowTV.setNoDoubleClickCallback {
            }
        }
    }
}
