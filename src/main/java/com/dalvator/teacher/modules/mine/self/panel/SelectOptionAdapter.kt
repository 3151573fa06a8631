/*
 * Binds each OptionData to a text item whose selected look follows the option's selected flag, and
 * lets a tap flip that flag. The flag is written into the OptionData object itself, not into the
 * view. A reused view is brought back in line on every bind. getAllData exposes the backing list,
 * so SelectRecycleView can filter it by flag after the user has finished tapping.
 */
package com.dalvator.teacher.modules.mine.self.panel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.bean.OptionData

class SelectOptionAdapter(list: List<OptionData>, context: Context) : BaseAdapter(list, context) {

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                // The cast assumes every item in the adapter's data is an OptionData.
                val data = getItemData(position) as OptionData

                holder.itemTextView.text = data.name
                // Set on every bind because view holders are reused. Without it, a recycled view
                // would show the previous item's state.
                holder.itemTextView.isSelected = data.selected

                // The listener is replaced on each bind, so a tap always toggles the item now
                // bound to this holder.
                holder.itemTextView.setNoDoubleClickCallback {
                    data.selected = !data.selected
                    holder.itemTextView.isSelected = data.selected
                }
            }
        }
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select, parent, false))
    }

    /**
     * Looks up tvItemView once per created view, so binding does not search the layout again.
     */
    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var itemTextView: TextView

        init {
            itemTextView = rootView.findViewById(R.id.tvItemView)
        }
    }

    /**
     * Unchecked cast of the adapter's data to a list of OptionData. It holds only if setData was
     * given OptionData items.
     */
    fun getAllData(): List<OptionData> {
        return data as List<OptionData>
    }
}
