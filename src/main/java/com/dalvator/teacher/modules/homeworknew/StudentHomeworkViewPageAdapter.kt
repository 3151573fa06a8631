/*
 * Shows one zoomable page in a view pager for each FileBaseBean. Each page inflates a layout and
 * wraps its image view in a PhotoViewAttacher. Photo taps are passed to the listener given to
 * setOnItemViewClickListener, and the image is loaded through CResourceManager using the bean's
 * URL, size and MD5. getCurrentBitMap reads back whatever the current page is showing.
 */
package com.dalvator.teacher.modules.homeworknew

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.drawable.toBitmap

import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyViewPager
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.core.base.BaseViewPagerAdapter
import com.dalvator.teacher.modules.material.CResourceManager
import com.yanzhenjie.album.widget.photoview.AttacherImageView
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher

class StudentHomeworkViewPageAdapter(private val context: Context, list: ArrayList<FileBaseBean>) : BaseViewPagerAdapter(list) {
    /**
     * The screen size is read once at construction, so a later rotation does not change these
     * values.
     */
    private val mOriginWidth: Int
    private val mOriginHeight: Int
    private var mClickListener: ((View) -> Unit)? = null
    private var mViewPager: MyViewPager? = null

    init {
        mOriginWidth = DisplayUtils.getScreenWidthPixels(context)
        mOriginHeight = DisplayUtils.getScreenHeightPixels(context)
    }


    override fun onCreateView(position: Int, dataBean: Any): View {
        val convertView = LayoutInflater.from(context).inflate(R.layout.item_of_student_homework_viewpager, null)
        // The view with this id must be an AttacherImageView, or the cast throws.
        val imageView = convertView.findViewById<View>(com.dalvator.wuyiteacher.R.id.iv) as AttacherImageView
        val attacher = PhotoViewAttacher(imageView, true)
        imageView.setAttacher(attacher)
        attacher.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
            override fun onPhotoTap(view: View?, x: Float, y: Float) {
                // The listener is read at tap time, so one set after pages exist still applies;
                // with no listener the tap is ignored.
                mClickListener?.apply {
                    invoke(view!!)
                }
            }

            override fun onOutsidePhotoTap() {
            }
        })
        if(dataBean is FileBaseBean){
            // A missing URL or MD5 is passed as an empty string and a missing size as "0"; beans
            // of any other type leave the page empty.
            CResourceManager.getResource(context,imageView,dataBean.fileUrl?:"",(dataBean.fileSize ?: "0").myToLong(0L),dataBean.fileMd5 ?:"")
        }
        return convertView
    }

    fun setOnItemViewClickListener(listener: (View) -> Unit) {
        mClickListener = listener
    }

    /**
     * Returns null when there is no current page view or its image has no drawable yet.
     */
    fun getCurrentBitMap(): Bitmap? {
        var b: Bitmap? = null
        getCurrentItemView()?.apply {
            val imageView: ImageView = findViewById(com.dalvator.wuyiteacher.R.id.iv)
            b = imageView.drawable?.toBitmap()
        }
        return b
    }

    fun setViewPage(viewPage: MyViewPager) {
        mViewPager = viewPage
    }
}
