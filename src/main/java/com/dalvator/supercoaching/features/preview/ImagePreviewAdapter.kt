/*
 * Feeds a ViewPager one zoomable image page per string in the list, loading each through Glide
 * with the same error drawable as both placeholder and fallback. Pages that the pager destroys are
 * queued and handed out again by instantiateItem instead of being inflated anew. Each page carries
 * its ViewHolder in its tag. The tap listener must be assigned before the first page is created.
 */
package com.dalvator.supercoaching.features.preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import com.dalvator.common.extensions.ImageViewBaseTarget
import com.dalvator.imageloader.GlideApp
import com.dalvator.teacher.R
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher
import java.util.LinkedList

class ImagePreviewAdapter(private val mContext:Context, private var mImageList:ArrayList<String>) :
    PagerAdapter() {
    // 保存已移除的视图对象，供复用
    private val mViewCache = LinkedList<View>()
    private val mInflater = LayoutInflater.from(mContext)

    /**
     * Must be set before the pager asks for its first page, because new pages pass it to their
     * attacher and reading it unset throws. Reused pages keep the listener they were given when
     * they were first inflated.
     */
    lateinit var mViewTabListener: PhotoViewAttacher.OnViewTapListener

    constructor(context: Context) : this(context,ArrayList())

    fun updateData(imageList:ArrayList<String>) {
        // Swaps the list reference without copying it. Because getItemPosition returns
        // POSITION_NONE, the pager then rebuilds every page.
        mImageList = imageList
        notifyDataSetChanged()
    }

    fun clearData() {
        // Clears the list in place. The adapter holds the caller's own list object, so this
        // empties that list for the caller too.
        mImageList.clear()
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    override fun getCount(): Int {
        return mImageList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view =  `object` as View
        container.removeView(view)
        // The page goes into the reuse queue, and its image is replaced when it is next handed
        // out.
        mViewCache.add(view)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val view: View
        val holder: ViewHolder
        // Inflation and attacher setup happen only when no cached page is free.
        if (mViewCache.size == 0) {
            view = mInflater.inflate(R.layout.item_preview, container, false)
            holder = ViewHolder()
            holder.mAttacherImageView = view.findViewById(R.id.imagePreviewAttachView)
            val photoViewAttacher = PhotoViewAttacher(holder.mAttacherImageView, true)
            holder.mAttacherImageView.attacher = photoViewAttacher
            photoViewAttacher.setOnViewTapListener(mViewTabListener)
            view.tag = holder
        } else {
            view = mViewCache.removeFirst()
            holder = view.tag as ViewHolder
        }

        // Both the target and Glide cast the context to FragmentActivity, so any other kind of
        // Context makes this throw.
        val imageViewTarget = ImageViewBaseTarget(holder.mAttacherImageView, mContext as FragmentActivity)
        GlideApp.with(mContext as FragmentActivity)
            .load(mImageList[position])
            .error(R.drawable.error_img_place)
            .placeholder(R.drawable.error_img_place)
            .into(imageViewTarget)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun getItemPosition(`object`: Any): Int {
        // Always reporting POSITION_NONE makes notifyDataSetChanged destroy and recreate every
        // page, so new data shows even at positions that have not changed.
        return POSITION_NONE
    }
}
