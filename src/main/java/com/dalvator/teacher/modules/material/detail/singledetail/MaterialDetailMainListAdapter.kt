/*
 * Feeds a RecyclerView whose first row is a title, bound through a TitleViewHolder handed in from
 * outside, and whose remaining rows are comment entries showing author, time, like count and a
 * stack of images. setTitleViewHolder must be called first, because initData reads the holder's
 * selected page and onCreateVH returns that same holder for the title type. initData builds the
 * row list from the selected file item's correlations. updateSubList later swaps only the rows
 * after the title and sends matching range notifications. Each comment row's images go into reused
 * ImageViews through PlanViewHolder.addPlans and CResourceManager.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.material.bean.Comment
import com.dalvator.teacher.modules.material.bean.MaterialDetailOutClassBean
import com.dalvator.teacher.modules.material.bean.MaterialEditBean
import com.dalvator.teacher.modules.material.bean.MaterialPageCommentBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamBean

class MaterialDetailMainListAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {
    /**
     * Backing rows: index 0 is always the title bean once initData has run, and the rest are
     * content items.
     */
    private val mMainListData = mutableListOf<Any>()
    /**
     * One holder shared by every title bind; it is lateinit, so any use before setTitleViewHolder
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mTitleViewHolder: MaterialDetailActivity.TitleViewHolder

    fun setTitleViewHolder(titleViewHolder: MaterialDetailActivity.TitleViewHolder) {
        mTitleViewHolder = titleViewHolder
    }

    fun initData(bean: MaterialDetailOutClassBean) {
        mMainListData.clear()
        mMainListData.add(bean)

        // A null fileItems, a lastSelectPosition outside it (an empty list, or fewer pages after a
        // reload) or null correlations leaves only the title row.
        val fileItem =
            bean.fileItems?.getOrNull(mTitleViewHolder.lastSelectPosition)
        // Correlations are appended in their own order right after the title row.
        fileItem?.correlations?.run {
            mMainListData.addAll(this)
        }

        setData(mMainListData)
    }

    /**
     * Replaces the content rows and keeps the title at index 0. initData must run first, or
     * reading index 0 of the empty list throws. A null list leaves only the title.
     */
    fun updateSubList(list: List<Any>?) {
        val oldSize = mMainListData.size
        val titleData = mMainListData[0]
        mMainListData.clear()
        mMainListData.add(titleData)
        list?.run {
            mMainListData.addAll(this)
        }
        // Example: 5 old rows and 3 new ones (title plus 2). This removes 2 rows starting at
        // position 3, then marks rows 1 and 2 changed. With more new rows than old, the extra ones
        // are inserted after the old rows, and only the old rows after the title are marked changed.
        if (oldSize > mMainListData.size) {
            notifyItemRangeRemoved(mMainListData.size, oldSize - mMainListData.size)
        } else if (oldSize < mMainListData.size) {
            notifyItemRangeInserted(oldSize, mMainListData.size - oldSize)
        }
        // Starts at 1 to skip the title; when the old list held only the title, the count is 0 and
        // nothing is marked.
        notifyItemRangeChanged(1, minOf(oldSize, mMainListData.size) - 1)
    }

    /**
     * The title type returns the single shared mTitleViewHolder instead of inflating a view; every
     * other type gets a new PlanViewHolder.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_TITLE -> {
                return mTitleViewHolder
            }

            VIEW_TYPE_CONTENT -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_teacher_plan_of_material_detail_list,
                            parent,
                            false
                        )
                return PlanViewHolder(view)
            }

            else -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_teacher_plan_of_material_detail_list,
                            parent,
                            false
                        )
                return PlanViewHolder(view)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (getAdapterItemViewType(position)) {
            VIEW_TYPE_TITLE -> {
                val v = holder as MaterialDetailActivity.TitleViewHolder
                val itemData =
                    getItemData(position) as MaterialDetailOutClassBean
                v.updateTitleView(itemData)
            }

            VIEW_TYPE_CONTENT -> {
                val itemData =
                    getItemData(position)
                // Content rows of any other type return here, so the holder keeps what it last
                // showed.
                if (itemData !is MaterialPageCommentBean) {
                    return
                }
                val pv = holder as PlanViewHolder
                // Listeners are set again on each bind so that a recycled holder reports the item
                // now bound to it.
                pv.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(itemData)
                }
                val data = itemData as MaterialPageCommentBean
                // The menu icon is shown only when isMeComment() is true.
                if (data.isMeComment()) {
                    pv.moreIV.beVisible()
                } else {
                    pv.moreIV.beGone()
                }
                // This handler gets both the clicked view and the item, while the row click passes
                // only the item.
                pv.moreIV.setNoDoubleClickCallback {
                    mItemChildClickHandler?.invoke(it, itemData)
                }

                pv.headIV.loadUserCircleIcon(data.createdByUserInfo?.getUserImage(), 20f)
                pv.authorNameTV.text = data.createdByUserInfo?.getUserName()
                pv.updateTimeTV.text = data.updatedAt
                // A missing heart value shows as "0".
                pv.likeCountTV.text = data.heart ?: "0"
                pv.addPlans(data.commentData)
            }
        }
    }

    /**
     * Only MaterialDetailOutClassBean gives the title type; MaterialTeamBean and every other type
     * map to content.
     */
    override fun getItemViewTypes(position: Int): Int {
        if (data?.get(position) is MaterialDetailOutClassBean) {
            return VIEW_TYPE_TITLE
        } else if (data?.get(position) is MaterialTeamBean) {
            return VIEW_TYPE_CONTENT
        }
        return VIEW_TYPE_CONTENT
    }

    fun updateTitleBaseInfo(bean: MaterialEditBean) {
        // Relies on setTitleViewHolder having been called earlier.
        mTitleViewHolder.updateBaseInfo()
    }

    companion object {
        const val VIEW_TYPE_TITLE = 0
        const val VIEW_TYPE_CONTENT = 1
    }

    /**
     * Inner, so it uses the adapter's context; plansContainer holds the image views that addPlans
     * keeps and reuses across binds.
     */
    inner class PlanViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
        var authorNameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.authorNameTV)
        var updateTimeTV: TextView = rootView.findViewById(R.id.updateTimeTV)
        var plansContainer: LinearLayout = rootView.findViewById(R.id.plansContainer)
        var likeIV: ImageView = rootView.findViewById(R.id.likeIV)
        var likeCountTV: TextView = rootView.findViewById(R.id.likeCountTV)
        var moreIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.moreIV)

        /**
         * Pixel sizes are computed once per holder from dp: 226dp image height, 1dp padding and a
         * 10dp gap under each image.
         */
        private val mPlanImageViewHeight = DisplayUtils.dp2px(context, 226f)
        private val mPlanImageViewPadding = DisplayUtils.dp2px(context, 1f)
        private val mPlanImageViewMarginBottom = DisplayUtils.dp2px(context, 10f)

        fun createPlanImageView(): ImageView {
            val imageView = ImageView(context)
            // FIT_XY stretches each picture to fill the fixed 226dp box.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setBackgroundResource(R.drawable.border_gray_bg)
            // Width matches the container's, also when the view is created before the container
            // has been laid out.
            imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mPlanImageViewHeight).apply {
                bottomMargin = mPlanImageViewMarginBottom
            }
            imageView.setPadding(
                mPlanImageViewPadding,
                mPlanImageViewPadding,
                mPlanImageViewPadding,
                mPlanImageViewPadding
            )
            return imageView
        }

        /**
         * Makes the child count equal the number of comments, with at least one, and reuses views
         * where it can. Example: 3 children and 5 comments keeps all 3, reloads them, then adds 2.
         * 3 children and 2 comments removes the child at index 2 and reloads 0 and 1.
         */
        fun addPlans(list: List<Comment>?) {
            if (list.isNullOrEmpty()) {
                // Keep a single empty image view as placeholder
                if (plansContainer.childCount == 0) {
                    plansContainer.addView(createPlanImageView())
                } else {
                    plansContainer.removeViews(1, plansContainer.childCount - 1)
                    // The kept view, maybe recycled, drops its old picture and any load still under way.
                    Glide.with(context).clear(plansContainer[0])
                }
            } else {
                if (list.size < plansContainer.childCount) {
                    // Trimming first makes childCount no larger than list.size, so list[index] in
                    // the next loop stays in range.
                    plansContainer.removeViews(list.size, plansContainer.childCount - list.size)
                }
                // Reuse the existing image views, then append new ones for the remaining items
                for (index in 0 until plansContainer.childCount) {
                    // Comments with null data are skipped and their view is not loaded.
                    list[index].data?.run {
                        // A missing url or md5 is passed as an empty string and a missing size as
                        // 0.
                        CResourceManager.getResource(
                            context,
                            plansContainer[index] as ImageView,
                            this.fileUrl ?: "",
                            this.fileSize?.myToLong(0) ?: 0,
                            this.fileMd5 ?: ""
                        )
                    }
                }
                // The range is fixed when the loop starts, so the views added inside it do not
                // move its bounds.
                for (index in plansContainer.childCount until list.size) {
                    createPlanImageView().apply {
                        plansContainer.addView(this)
                        list[index].data?.run {
                            CResourceManager.getResource(
                                context,
                                this@apply,
                                this.fileUrl ?: "",
                                this.fileSize?.myToLong(0) ?: 0,
                                this.fileMd5 ?: ""
                            )
                        }
                    }
                }
            }
        }
    }
}
