/*
 * Shows charge options as selectable rows: onCreateVH inflates item_select_amount into a
 * ContentViewHolder, and onBindVH fills each row's cost and duration text, mirrors the item's
 * isSelected flag onto the row and its check image, and passes taps on the row to
 * mItemClickHandler.
 */
package com.dalvator.teacher.modules.pay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class CashChargeOptionAdapter(
    context: Context,
    items: List<MultiItemEntity>,
) : BaseAdapter(items, context) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return ContentViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_select_amount,
                parent,
                false
            )
        )
    }

    /**
     * Both casts assume every position holds a CashChargeOptionData bound to a ContentViewHolder;
     * any other MultiItemEntity in items throws ClassCastException here.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ContentViewHolder
        val item = getItemData(position) as CashChargeOptionData
        holder.amountTextView.text = item.cost
        holder.durationTextView.text = item.time_length
        // The flag is only read here, never changed, so a new selection shows only after the row
        // is bound again.
        holder.itemView.isSelected = item.isSelected
        if (item.isSelected) {
            holder.imgSelected.beVisible()
        } else {
            holder.imgSelected.beGone()
        }
        // The handler receives the item object itself, so it can set isSelected on it; when no
        // handler is set, taps do nothing.
        holder.rootView.setNoDoubleClickCallback {
            mItemClickHandler?.invoke(item)
        }
    }

    /**
     * Looks up the three views once per holder, so binding does not search the layout again.
     */
    inner class ContentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val amountTextView: TextView = rootView.findViewById(R.id.amountTextView)
        val durationTextView: TextView = rootView.findViewById(R.id.durationTextView)
        val imgSelected: ImageView = rootView.findViewById(R.id.imgSelected)
    }
}
