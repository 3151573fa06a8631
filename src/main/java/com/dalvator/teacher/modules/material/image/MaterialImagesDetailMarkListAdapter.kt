/*
 * Shows a list of FileOutClassBean items as image thumbnails, each with a background that marks
 * whether the item is selected. onBindVH loads each image through CResourceManager using the
 * file's url, size and md5, and sends taps on a row to mItemClickHandler with that row's position.
 * Selection is kept on each bean's isSelect, so once it changes, notifyItemViewChanged rebinds
 * that row and repaints its background.
 */
package com.dalvator.teacher.modules.material.image

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.myToLong
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.material.bean.FileOutClassBean

/**
 * A simple [BaseAdapter] subclass.
 *
 */
class MaterialImagesDetailMarkListAdapter : BaseAdapter{
    private var mLastSelectPos:Int = -1
    constructor(list: MutableList<*>?, context: Context) : super(list, context)

    override fun onCreateVH(parent: ViewGroup, viewType: Int,isItem: Boolean): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.item_of_material_images_detail_sub_list,parent,false)
        return ViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder){
            // The cast throws a ClassCastException if the list holds anything other than
            // FileOutClassBean.
            val bean = getItemData(position) as FileOutClassBean
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.let {
                    // The handler gets the position captured at bind time, so an item that moved
                    // without a rebind reports its old position.
                    it(position)
                }
            }

            // A null isSelect is treated as not selected.
            changeSelectBg(holder.backgroundView, bean.isSelect ?: false)

            // A missing url or md5 is passed as an empty string, and a missing size is passed as
            // the string "0" before conversion.
            CResourceManager.getResource(
                context,
                holder.previewIV,
                bean.fileUrl ?: "",
                (bean.fileSize ?: "0").myToLong(0),
                bean.fileMd5 ?: ""
            )
        }
    }

    /**
     * Rebinding through onBindVH is what reapplies the selection background after a bean's
     * isSelect changes.
     */
    fun notifyItemViewChanged(position: Int) {
            notifyItemChanged(position)
    }

    /**
     * A selected item gets the bordered drawable, and any other item gets the plain background
     * colour, so a recycled row never keeps an old border.
     */
    fun changeSelectBg(view: View, isSelect:Boolean) {
        if (isSelect) {
            view.setBackgroundResource(R.drawable.border_bule_bg)
        } else {
            view.setBackgroundResource(R.color.color_background)
        }
    }

    /**
     * Both child views are looked up once per holder and reused on every bind.
     */
    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var backgroundView: View = rootView.findViewById(com.dalvator.wuyiteacher.R.id.backgroundView)
        var previewIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.previewIV)
    }
}
