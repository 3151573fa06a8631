/*
 * Binds HelpVideoBean items into rows inflated from item_use_list, showing each item's name. A tap
 * passes the item to the base adapter's click handler. The activity supplies the list data and the
 * handler.
 */
package com.dalvator.teacher.modules.mine.help

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.HelpVideoBean

class AppHelpListAdapter(list: List<Any>, context: Context) :
    BaseAdapter(list, context) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_use_list, parent, false)
        )
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ViewHolder){
            // Every item in the list must be a HelpVideoBean, otherwise this cast throws.
            val item = getItemData(position) as HelpVideoBean
            holder.titleTextView.text = item.name
            holder.rootView.setNoDoubleClickCallback {
                // Nothing happens on tap when no handler has been set.
                mItemClickHandler?.invoke(item)
            }
        }
    }
    inner class ViewHolder(val rootView:View) : RecyclerView.ViewHolder(rootView){
        var titleTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTextView)
    }
}
