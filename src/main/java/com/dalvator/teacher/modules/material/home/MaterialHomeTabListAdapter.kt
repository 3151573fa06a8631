/*
 * Binds a list of mixed items to rows that use the tab-list layout. Each MaterialHomeTabTitleBean
 * shows its title in countTV, and a tap on the row passes the bean to mItemClickHandler. Items of
 * other types leave the row's views as the layout set them.
 */
package com.dalvator.teacher.modules.material.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabTitleBean

class MaterialHomeTabListAdapter(list: List<Any>, context: Context) :
        BaseAdapter(list, context) {
    /**
     * Every view type returns the same TitleViewHolder, so the cast in onBindVH always holds.
     */
    override fun onCreateVH(
            parent: ViewGroup, viewType: Int, isItem: Boolean
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_of_material_fragemnt_tab_list, parent, false)
        return TitleViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        holder as TitleViewHolder
        if (itemData is MaterialHomeTabTitleBean) {
            holder.countTV.run {
                text = itemData.title
            }
            // The callback is set again on each bind, so a recycled row hands over its current
            // bean.
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(itemData)
            }
        }
    }

    inner class TitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val backgroundIV: TextView = rootView.findViewById(R.id.backgroundIV)
        val countTV: TextView = rootView.findViewById(R.id.countTV)

    }
}
