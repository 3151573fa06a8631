/*
 * Binds a list of mixed items to rows that use the person-list layout. Only
 * MaterialHomeTabTitleBean items get bound: their title is shown, colored by whether it is
 * selected, and a tap on the row passes the bean to mItemClickHandler. Rows for any other item
 * type are inflated but their views stay as the layout left them.
 */
package com.dalvator.teacher.modules.material.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabTitleBean

class MaterialHomePersonListAdapter(list: List<Any>, context: Context) :
        BaseAdapter(list, context) {
    /**
     * Every viewType and isItem value gets the same layout and holder, which is why the cast in
     * onBindVH cannot fail.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_of_material_fragemnt_person_list, parent, false)
        return TitleViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        holder as TitleViewHolder
        if (itemData is MaterialHomeTabTitleBean) {
            itemData.run {
                // Both branches set a color because a recycled holder keeps the color from its
                // last bind. Without the else branch, an unselected title could show the theme
                // color.
                if (isSelect) {
                    holder.nameTV.setTextColor(getColorExt(context, R.color.color_theme))
                } else {
                    holder.nameTV.setTextColor(getColorExt(context, R.color.black))
                }
                holder.nameTV.text = itemData.title
            }
            // The callback is set again on each bind, so a recycled row reports the bean it shows
            // now. If mItemClickHandler is null, taps do nothing.
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(itemData)
            }
        }
    }

    inner class TitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val headIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headImageView)
        val nameTV: TextView = rootView.findViewById(R.id.nameTextView)
    }
}
