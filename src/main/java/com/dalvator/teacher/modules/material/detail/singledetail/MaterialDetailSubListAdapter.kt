/*
 * Shows one numbered circle per file item. A row gets a grey circle background when its item's
 * isSelect is true and the foreground color otherwise. A click hands the row's position to
 * mItemClickHandler. notifyItemViewChanged rebinds a single row, for example after its selection
 * changes.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.FileOutClassBean

class MaterialDetailSubListAdapter(list: List<Any>?, context: Context) : BaseAdapter(list, context) {
    private var mIsChangeData = true
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(
                        R.layout.item_of_material_detail_sub_list,
                        parent,
                        false
                )
        return ViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) {
            return
        }
        // Every item is cast to FileOutClassBean; a null isSelect counts as unselected.
        val itemData = getItemData(position) as FileOutClassBean
        holder.rootView.setNoDoubleClickCallback {
            // The handler gets the index captured at bind time, not the item.
            mItemClickHandler?.invoke(position)
        }
        changeSelectBg(holder.positionTectView, itemData.isSelect ?: false)
        // Labels start at 1, so position 0 shows "1".
        holder.positionTectView.text = (position + 1).toString()
    }

    fun notifyItemViewChanged(position: Int) {
        mIsChangeData = false
        notifyItemChanged(position)
    }

    /**
     * A selected row gets the drawable circle; an unselected one gets the plain color as its
     * background.
     */
    fun changeSelectBg(view: View, isSelect: Boolean) {
        if (isSelect) {
            view.setBackgroundResource(R.drawable.bg_solid_circle_gray)
        } else {
            view.setBackgroundResource(R.color.color_foreground)
        }
    }

    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var positionTectView: TextView

        init {
            positionTectView = rootView.findViewById(R.id.position)
        }
    }
}
