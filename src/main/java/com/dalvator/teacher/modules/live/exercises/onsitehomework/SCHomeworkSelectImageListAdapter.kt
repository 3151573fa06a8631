/*
 * Adapter for a RecyclerView list that mixes selected homework images with text notes.
 * getAdapterItemViewType picks the row type from each item's runtime class: SCSingleOnsiteData
 * gives the image row, String gives the note row, and anything else gives -1. onCreateVH inflates
 * the matching layout, and onBindVH casts the item again by holder class and hands it to that
 * holder. Image rows pass their taps on to the adapter's click handlers.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder

class SCHomeworkSelectImageListAdapter(list: MutableList<out Any>?, context: Context) :
    BaseAdapter(list, context) {

    override fun onCreateVH(
        parent: ViewGroup,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        // Type -1, or any other unknown value, falls to CourseEmptyHolder, which onBindVH has no
        // branch for and so leaves unbound.
        return when (viewType) {
            VIEW_TYPE_PREVIEW_IMAGE -> PreviewImageViewHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.item_live_class_onsite_homework_select_img,
                        parent,
                        false
                    ), mAdapter = this
            )
            VIEW_TYPE_NOTE -> PreviewImageNoteViewHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.item_live_class_onsite_homework_select_img_note,
                        parent,
                        false
                    ), mAdapter = this
            )
            else -> CourseEmptyHolder(
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.item_of_course_empty_view,
                        parent,
                        false
                    )
            )
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PreviewImageViewHolder -> {
                // This cast holds because only items that are SCSingleOnsiteData get the preview
                // type that creates this holder.
                with(getItemData(position) as SCSingleOnsiteData) {
                    holder.setViewData(this)
                }
            }
            is PreviewImageNoteViewHolder -> {
                with(getItemData(position) as String) {
                    holder.setViewData(this)
                }
            }
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        val itemData = getItemData(position)
        return when (itemData) {
            is SCSingleOnsiteData -> {
                VIEW_TYPE_PREVIEW_IMAGE
            }
            is String -> {
                VIEW_TYPE_NOTE
            }
            else -> {
                -1
            }
        }
    }

    companion object {
        const val VIEW_TYPE_PREVIEW_IMAGE = 1
        const val VIEW_TYPE_NOTE = 2
    }

    /**
     * Shows one image with a close button; mAdapter is the adapter whose click handlers receive
     * this row's taps.
     */
    class PreviewImageViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
        RecyclerView.ViewHolder(rootView) {
        private val mSelectImageView = rootView.findViewById<ImageView>(R.id.mSelectImage)
        private val mCloseIV = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.closeIV)

        fun setViewData(dataBean: SCSingleOnsiteData) {
            var mImageUrl = ""
            // mShowingAngle is used as an index into mArrayOfRotatingImages; an empty array leaves
            // the url empty, so the image view is loaded with "".
            if (dataBean.mArrayOfRotatingImages.size > 0) {
                mImageUrl =
                    dataBean.mArrayOfRotatingImages.get(dataBean.mShowingAngle).mUrlDownloaded

                // Fall back to the unrotated image when the current angle has no usable url
                if (mImageUrl.length < 2) {
                    // This writes back into dataBean, so later binds of the same item start from
                    // index 0.
                    dataBean.mShowingAngle = 0
                    mImageUrl =
                        dataBean.mArrayOfRotatingImages.get(dataBean.mShowingAngle).mUrlDownloaded
                    // If index 0 also holds fewer than 2 characters, for example "x", the url is
                    // cleared before loading.
                    if (mImageUrl.length < 2) {
                        mImageUrl = ""
                    }
                }
            }

            mSelectImageView.loadFromUrl(mImageUrl)
            // A close tap reports both the view and the item to mItemChildClickHandler, while a
            // tap on the whole row reports only the item to mItemClickHandler; if the handler is
            // null the tap does nothing. Both listeners are set again on every bind, so a recycled
            // holder reports the item it is currently showing.
            mCloseIV.setNoDoubleClickCallback {
                mAdapter.mItemChildClickHandler?.invoke(it, dataBean)
            }
            rootView.setNoDoubleClickCallback {
                mAdapter.mItemClickHandler?.invoke(dataBean)
            }
        }
    }

    class PreviewImageNoteViewHolder(val rootView: View, val mAdapter: BaseAdapter) :
            RecyclerView.ViewHolder(rootView) {
        /**
         * This cast assumes the root view of the note layout is a TextView.
         */
        fun setViewData(dataBean: String) {
            (rootView as TextView).text = dataBean
        }
    }
}
