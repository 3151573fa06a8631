/*
 * Shows a feed of video and course posts in a RecyclerView, each either original or shared.
 * getAdapterItemViewType sorts each FeedBean into one of four type codes by post type and by
 * whether originPost is empty. onCreateVH inflates the matching layout and holder for that code,
 * and onBindVH fills the holder and wires row and more-button clicks to the handlers held by
 * BaseAdapter. All holders extend BaseViewHolder, which binds the shared header (avatar, nickname,
 * publish time) and the view/share footer.
 */
package com.dalvator.teacher.modules.material.feed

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
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

/**
 * The list may hold any type, but only FeedBean items get bound; any other item is given type 0
 * and left unfilled.
 */
class MaterialFeedListAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {
    companion object {
        /**
         * These codes link getAdapterItemViewType to the two switch statements. Code 0 is also the
         * fallback for unknown items, so those get the plain video layout.
         */
        const val VIEW_TYPE_FEED_VIDEO = 0
        const val VIEW_TYPE_FEED_SHARE_VIDEO = 1
        const val VIEW_TYPE_FEED_COURSE = 2
        const val VIEW_TYPE_FEED_SHARE_COURSE = 3
    }

    /**
     * isItem is not read here. Layouts are inflated with attachToRoot false because RecyclerView
     * attaches the item view itself.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_FEED_SHARE_VIDEO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_material_feed_video_shared, parent, false)
                VideoSharedViewHolder(view)
            }

            VIEW_TYPE_FEED_COURSE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_material_feed_course_simple, parent, false)
                CourseViewHolder(view)
            }

            VIEW_TYPE_FEED_SHARE_COURSE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_material_feed_course_shared, parent, false)
                CourseSharedViewHolder(view)
            }

            VIEW_TYPE_FEED_VIDEO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_material_feed_video_simple, parent, false)
                VideoViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_material_feed_video_simple, parent, false)
                VideoViewHolder(view)
            }
        }
    }

    /**
     * The type is computed again from the item rather than taken from the holder. Each branch then
     * checks the holder class, so binding is skipped if the two ever disagree.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItemData(position)
        if (data is FeedBean) {
            val feedItem = data
            val viewType = getAdapterItemViewType(position)
            when (viewType) {
                VIEW_TYPE_FEED_SHARE_VIDEO -> {
                    if (holder is VideoSharedViewHolder) {
                        holder.setBaseInfo(feedItem)
                        // The lambda captures this position's feedItem, so a later tap reports the
                        // item that was bound last, together with the tapped view.
                        holder.moreInfoIV.setNoDoubleClickCallback { mItemChildClickHandler?.invoke(it, feedItem) }
                    }
                }
                VIEW_TYPE_FEED_COURSE -> {
                    if (holder is CourseViewHolder) {
                        // A row tap passes only the item, while the more button passes both the
                        // tapped view and the item.
                        holder.rootView.setNoDoubleClickCallback { mItemClickHandler?.invoke(feedItem) }
                        holder.setBaseInfo(feedItem)
                        holder.setDetailInfor(feedItem)
                        holder.moreInfoIV.setNoDoubleClickCallback { mItemChildClickHandler?.invoke(it, feedItem) }
                    }
                }
                VIEW_TYPE_FEED_SHARE_COURSE -> {
                }
                VIEW_TYPE_FEED_VIDEO -> {
                    if (holder is VideoViewHolder) {
                        holder.rootView.setNoDoubleClickCallback { mItemClickHandler?.invoke(feedItem) }
                        holder.setBaseInfo(feedItem)
                        holder.setDetailInfo(feedItem)
                        holder.moreInfoIV.setNoDoubleClickCallback { mItemChildClickHandler?.invoke(it, feedItem) }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * For example, a video post with originPost null or empty gives 0, and one with a non-empty
     * originPost gives 1. A course post gives 2 or 3 by the same test. A null post or an unmatched
     * postType gives 0.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        val item = getItemData(position)
        if (item is FeedBean) {
            return when (item.post?.postType) {
                //视频
                Post.POST_TYPE_VIDEO -> {
                    //原创
                    if (item.originPost.isNullOrEmpty()) {
                        VIEW_TYPE_FEED_VIDEO
                    } else {
                        VIEW_TYPE_FEED_SHARE_VIDEO
                    }
                }
                //课程
                Post.POST_TYPE_COURSE -> {
                    //原创
                    if (item.originPost.isNullOrEmpty()) {
                        VIEW_TYPE_FEED_COURSE
                    } else {
                        VIEW_TYPE_FEED_SHARE_COURSE
                    }
                }
                else -> 0
            }
        }
        // Items that are not FeedBean also map to 0, so they get a VideoViewHolder that onBindVH
        // never fills.
        return 0
    }

    /**
     * Every layout inflated by onCreateVH must contain these five ids, because each subclass looks
     * them up on construction.
     */
    open class BaseViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
        var nameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.nameTV)
        var updateTV: TextView = rootView.findViewById(R.id.updateTV)
        var footTV: TextView = rootView.findViewById(R.id.footTV)
        var moreInfoIV: ImageView = rootView.findViewById(R.id.moreInfoIV)
        fun setBaseInfo(bean: FeedBean) {
            this.headIV.loadUserIcon(bean.post?.user?.imageFileAddr)
            this.nameTV.text = bean.post?.user?.userNickName
            this.updateTV.text = bean.post?.publishTimeMsg
            // In Kotlin ?: binds tighter than ==, so each test reads (count ?: 0) == 0. The footer
            // is hidden only when both counts are zero or missing. With see=0 and share=3, the
            // text is "0看过   3分享 ".
            if (bean.post?.feedMsg?.see ?: 0 == 0 && bean.post?.feedMsg?.share ?: 0 == 0) {
                footTV.beGone()
            } else {
                footTV.beVisible()
                footTV.text = "${bean.post?.feedMsg?.see ?: 0}看过   ${bean.post?.feedMsg?.share ?: 0}分享 "
            }
        }
    }

    /**
     * This class is nested rather than inner because it needs nothing from the adapter.
     */
    class VideoViewHolder(val rootView: View) : BaseViewHolder(rootView) {
        var coverPageIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.videoCoverImageView)
        fun setDetailInfo(bean: FeedBean) {
            // Any null along the post → content → video → attribute → previewImage chain passes
            // null to loadFromUrl.
            coverPageIV.loadFromUrl(bean.post?.content?.video?.attribute?.previewImage?.fileUrl)
        }
    }

    /**
     * The shared-video layout must also provide these five ids, which are looked up when the
     * holder is built.
     */
    inner class VideoSharedViewHolder(val rootView: View) : BaseViewHolder(rootView) {
        var shareVideoCoverIV: ImageView = rootView.findViewById(R.id.shareVideoCoverImageView)
        var shareCourseNameTV: TextView = rootView.findViewById(R.id.shareCourseNameTextView)
        var shareUserIconIV: ImageView = rootView.findViewById(R.id.shareUserIconImageView)
        var shareUserNameTV: TextView = rootView.findViewById(R.id.shareUserNameTextView)
        var shareCourseDateTV: TextView = rootView.findViewById(R.id.shareCourseDateTV)
    }

    /**
     * This class is inner so that setDetailInfor can reach the adapter's context for the title
     * text.
     */
    inner class CourseViewHolder(val rootView: View) : BaseViewHolder(rootView) {
        var titleView: TextView = rootView.findViewById(R.id.courseTitleTV)
        var courseTimeTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseStartTimeTextView)
        var studentCountTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.studentCountTV)
        var coursePriceTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.coursePriceTV)
        fun setDetailInfor(bean: FeedBean) {
            // The title, state, student count and price all come from courseSchedule. If post,
            // content or courseSchedule is null, each TextView is set to null.
            titleView.text = bean.post?.content?.courseSchedule?.getDetailTitleStr(this@MaterialFeedListAdapter.context)
            courseTimeTV.text = bean.post?.content?.courseSchedule?.stateInfo
            studentCountTV.text = bean.post?.content?.courseSchedule?.getStudentCountText()
            coursePriceTV.text = bean.post?.content?.courseSchedule?.getShowPrice()
        }
    }

    /**
     * The shared-course layout must provide these ids on top of the base five.
     */
    inner class CourseSharedViewHolder(val rootView: View) : BaseViewHolder(rootView) {
        var shareUserIconIV: ImageView = rootView.findViewById(R.id.shareUserIconImageView)
        var shareCourseNameTV: TextView = rootView.findViewById(R.id.shareCourseNameTextView)
        var shareUserNameTV: TextView = rootView.findViewById(R.id.shareUserNameTextView)
        var shareCourseDateTV: TextView = rootView.findViewById(R.id.shareCourseDateTV)
        var shareCoursePriceTV: TextView = rootView.findViewById(R.id.shareCoursePriceTextView)
    }
}
