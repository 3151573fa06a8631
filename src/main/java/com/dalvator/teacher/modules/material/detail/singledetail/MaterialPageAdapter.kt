/*
 * Builds the view pager pages that show a material's files. The list goes to BaseViewPagerAdapter,
 * and onCreateView turns one item into a page view. For a FileOutClassBean it passes the page's
 * ImageView to CResourceManager with the file's URL, size and MD5.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.dalvator.common.extensions.myToLong
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseViewPagerAdapter
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.material.bean.FileOutClassBean

import java.util.ArrayList

class MaterialPageAdapter(private val context: Context, list: ArrayList<FileOutClassBean>?): BaseViewPagerAdapter(list){
    override fun onCreateView(position: Int,dataBean:Any): View {
        // The layout is inflated with no parent.
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_material_detail_viewpager, null)

        // Items of any other type get the inflated page with nothing loaded into it.
        if (dataBean is FileOutClassBean) {
            CResourceManager.getResource(
                this.context,
                view.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.iv),
                dataBean.fileUrl ?: "", (dataBean.fileSize ?: "0").myToLong(0), dataBean.fileMd5 ?: ""
            )
        }
        return view
    }
}
