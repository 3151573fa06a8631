/*
 * Binds a list of FileOutClassBean items to preview rows, and each row shows the image at its
 * fileUrl in pageIV. Taps are passed by position to the inherited mItemClickHandler. Long presses
 * go to the listener set through setItemLongClickListener, which receives the bean and the row
 * view.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.FileOutClassBean

/**
 *desc : 课件编辑 （编辑预览页面）
 */
class MaterialEditPreviewListAdapter(list: List<Any>?, context: Context) :
    BaseAdapter(list, context) {

    /**
     * Stays null until setItemLongClickListener is called; calling it again replaces the previous
     * listener.
     */
    private var mItemLongClickListener: ((FileOutClassBean, View) -> Unit)? = null

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean)
            : RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.item_of_material_edit_preview_list, parent, false)
        return ViewHolder(rootView)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val data = getItemData(position)
            // Every item is expected to be a FileOutClassBean; any other type in the list throws
            // ClassCastException here.
            val bean = data as FileOutClassBean
            holder.rootView.setNoDoubleClickCallback {
                // Passes the position captured when this row was bound.
                mItemClickHandler?.invoke(position)
            }
            holder.rootView.setOnLongClickListener {
                mItemLongClickListener?.invoke(bean, holder.rootView)
                // Returning true consumes the long press even when no listener is set, so no click
                // is reported for it.
                return@setOnLongClickListener true
            }
            holder.pageIV.loadFromUrl(bean.fileUrl)
        }
    }

    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var pageIV: ImageView = rootView.findViewById(R.id.pageIV)
    }

    fun setItemLongClickListener(listener: (FileOutClassBean, View) -> Unit) {
        mItemLongClickListener = listener
    }

}
