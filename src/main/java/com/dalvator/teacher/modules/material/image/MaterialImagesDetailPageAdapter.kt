/*
 * Builds one pager page per FileOutClassBean, each holding a zoomable image. onCreateView inflates
 * the page, attaches a PhotoViewAttacher for zoom, sends page taps to mClickListener with the
 * page's root view, and loads the file through CResourceManager by url, size and md5.
 */
package com.dalvator.teacher.modules.material.image

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.MyViewPager
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseViewPagerAdapter
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.material.bean.FileOutClassBean
import com.yanzhenjie.album.widget.photoview.AttacherImageView
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher

import java.util.ArrayList

/**
 * A simple [BaseViewPagerAdapter] subclass.
 *
 */
class MaterialImagesDetailPageAdapter : BaseViewPagerAdapter{
    private var mViewPager : MyViewPager? = null
    private var mClickListener: ((View) -> Unit)? = null
    private val context :Context

    /**
     * The typed list is cast unchecked to ArrayList<Any>? so it matches the base adapter's
     * signature.
     */
    constructor(context: Context,list: ArrayList<FileOutClassBean>?) : super(list as ArrayList<Any>?)  {
        this.context=context
    }

    override fun onCreateView(position: Int, dataBean: Any): View {
        // With a null parent, the layout params of the layout's root view are not applied.
        val item = LayoutInflater.from(context).inflate(R.layout.item_of_material_book_detail_viewpager, null)
        var imageView = item.findViewById<View>(com.dalvator.wuyiteacher.R.id.iv) as AttacherImageView
        // The attacher gives the image its pinch and drag zoom handling.
        imageView.setAttacher(PhotoViewAttacher(imageView, true))
        imageView.adjustSize(-1,-1)

        item.setNoDoubleClickCallback {
            mClickListener?.let {
                it(item)
            }

        }

        // Data that is not a FileOutClassBean still gets a page, but no image is loaded into it.
        if (dataBean is FileOutClassBean) {
            CResourceManager.getResource(
                context,
                item.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.iv),
                dataBean.fileUrl ?: "",
                (dataBean.fileSize ?: "0").myToLong(0),
                dataBean.fileMd5 ?: ""
            )
        }
        return item
    }

    fun setViewPage(viewPage: MyViewPager) {
        mViewPager = viewPage
    }

}
