/*
 * Builds one pager page per FileOutClassBean, loading the file's image into the page's image view
 * through CResourceManager. getCurrShowImageView then finds that same image view on whichever page
 * the base adapter reports as current.
 */
package com.dalvator.teacher.modules.material.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.dalvator.common.extensions.myToLong
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseViewPagerAdapter
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.material.bean.FileOutClassBean

class MaterialEditPageAdapter(private val context: Context, list: ArrayList<FileOutClassBean>) :
    BaseViewPagerAdapter(list) {

    override fun onCreateView(position: Int, dataBean: Any): View {
        // Inflated with a null parent, so no parent layout params are applied to the page root.
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_material_detail_viewpager, null)
        // Pages for any other data type are returned without an image loaded.
        if (dataBean is FileOutClassBean) {
            CResourceManager.getResource(
                context,
                view.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.iv),
                dataBean.fileUrl ?: "",
                (dataBean.fileSize ?: "0").myToLong(0L), dataBean.fileMd5 ?: ""
            )
        }

        return view
    }

    fun getCurrShowImageView(): ImageView? {
        // Returns null when the base adapter has no current page view.
        return getCurrentItemView()?.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.iv)

    }
}
