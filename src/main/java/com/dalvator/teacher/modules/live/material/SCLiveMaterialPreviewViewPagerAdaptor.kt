/*
 * Builds one ViewPager page per item for previewing live material files: each page inflates the
 * preview layout and, for FileBean items, hands its ImageView and the file's url, size and md5 to
 * CResourceManager.getResource.
 */
package com.dalvator.teacher.modules.live.material

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.dalvator.common.extensions.myToLong
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseViewPagerAdapter
import com.dalvator.teacher.modules.live.networkbean.FileBean
import com.dalvator.teacher.modules.material.CResourceManager

class SCLiveMaterialPreviewViewPagerAdaptor(list: ArrayList<Any>?, val context: Context) : BaseViewPagerAdapter(list) {
    override fun onCreateView(position: Int, dataBean: Any): View {
        val layout = LayoutInflater.from(context).inflate(R.layout.live_material_preview_detail_viewpager, null)
        // Other item types get the inflated page with nothing loaded; a missing url or md5 becomes
        // an empty string and a missing size becomes "0" before myToLong.
        if (dataBean is FileBean) {
            CResourceManager.getResource(context, layout.findViewById<ImageView>(R.id.iv), dataBean.fileUrl ?: "", (dataBean.fileSize ?: "0").myToLong(0L), dataBean.fileMd5 ?: "")
        }
        return layout
    }
}
