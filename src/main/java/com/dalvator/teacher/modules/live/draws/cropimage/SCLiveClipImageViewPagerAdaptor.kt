/*
 * Builds the pages of a view pager that previews images: each page inflates a preview layout,
 * makes its image view zoomable, and loads the item's file URL into it when the item is a
 * FileBaseBean.
 */
package com.dalvator.teacher.modules.live.draws.cropimage

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.dalvator.teacher.R
import com.dalvator.teacher.bean.FileBaseBean
import com.dalvator.teacher.core.base.BaseViewPagerAdapter
import com.dalvator.teacher.modules.material.CResourceManager
import com.yanzhenjie.album.widget.photoview.AttacherImageView
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher

import java.util.ArrayList

class SCLiveClipImageViewPagerAdaptor(list: ArrayList<Any>?, val context: Context) : BaseViewPagerAdapter(list) {
    override fun onCreateView(position: Int, dataBean: Any): View {
        val view = LayoutInflater.from(context).inflate(R.layout.live_material_preview_detail_viewpager, null)
        val iv = view.findViewById<AttacherImageView>(com.dalvator.wuyiteacher.R.id.iv)
        // Attaches a PhotoViewAttacher so the page's image supports zoom gestures; the attacher is
        // created before any image is loaded.
        iv.setAttacher(PhotoViewAttacher(iv, true))
        if(dataBean is FileBaseBean){
            // Only FileBaseBean items get an image; any other item type yields a page with an
            // empty image view, and a null fileUrl is passed as an empty string.
            CResourceManager.getResource(
                context,
                view.findViewById(R.id.iv),
                dataBean.fileUrl ?:"",
                0,
                ""
            )
        }
        return view
    }
}
