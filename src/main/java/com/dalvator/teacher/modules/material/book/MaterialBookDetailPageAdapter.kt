/*
 * Builds one zoomable image page per FileOutClassBean for a pager, and can return the current
 * page's image as a bitmap. Each page inflates a layout and attaches a PhotoViewAttacher to its
 * AttacherImageView. It sizes the view to the screen dimensions taken at construction, then loads
 * the file through CResourceManager using its URL, size and MD5. Taps on the photo go to the
 * listener set by setOnItemViewClickListener. That listener is read at tap time, so setting it
 * after pages exist still takes effect.
 */
package com.dalvator.teacher.modules.material.book

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.drawable.toBitmap

import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyViewPager
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseViewPagerAdapter
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.yanzhenjie.album.widget.photoview.AttacherImageView
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher

import java.util.ArrayList

class MaterialBookDetailPageAdapter(
    private val context: Context,
    list: ArrayList<FileOutClassBean>?
) : BaseViewPagerAdapter(list) {

    /**
     * Screen size is read once here, so every page is sized to the screen as it was when the
     * adapter was created.
     */
    private val mOriginWidth: Int = DisplayUtils.getScreenWidthPixels(context)
    private val mOriginHeight: Int = DisplayUtils.getScreenHeightPixels(context)
    private var mViewPager: MyViewPager? = null
    private var mClickListener: ((View) -> Unit)? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(position: Int, dataBean: Any): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_of_material_book_detail_viewpager, null)
        val imageView = view.findViewById<View>(com.dalvator.wuyiteacher.R.id.iv) as AttacherImageView
        val mPhotoViewAttacher = PhotoViewAttacher(imageView, true)
        imageView.setAttacher(mPhotoViewAttacher)
        imageView.adjustSize(mOriginWidth, mOriginHeight)
        mPhotoViewAttacher.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
            // Taps outside the image are ignored.
            override fun onOutsidePhotoTap() {
            }

            override fun onPhotoTap(
                view: View?,
                v: Float,
                v1: Float
            ) {
                if (mClickListener != null) {
                    mClickListener?.invoke(view!!)
                }
            }

        })
        // Data of any other type leaves the image unloaded. A missing URL or MD5 is passed as an
        // empty string, and a missing size as "0" before conversion to a long.
        if (dataBean is FileOutClassBean) {
            CResourceManager.getResource(
                context,
                imageView,
                dataBean.fileUrl ?: "",
                (dataBean.fileSize ?: "0").myToLong(0L),
                dataBean.fileMd5 ?: ""
            )
        }
        return view
    }

    fun setOnItemViewClickListener(listener: (View) -> Unit) {
        mClickListener = listener
    }

    /**
     * Returns null when getCurrentItemView gives no view or the image has no drawable yet.
     */
    fun getCurrentBitMap(): Bitmap? {
        return getCurrentItemView()?.let {
            val iv = it.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.iv)
            iv.drawable?.toBitmap()
        }
    }

    fun setViewPage(viewPage: MyViewPager) {
        mViewPager = viewPage
    }

}
