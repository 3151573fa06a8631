package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.R
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.data.OptionItemEntity

/**
 * A list of options to pick from; MySelectOptionAdapter holds the options and the picks.
 */
class MySelectRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    /**
     * Shows options as chips. The picks start from the options' own selection when the list is
     * set, and a tap changes them in the adapter only (with singleChoice, the tapped option
     * becomes the only pick); getAllSelectData hands them over.
     */
    class MySelectOptionAdapter(list: List<OptionItemEntity>, context: Context, private val singleChoice: Boolean) :
        BaseAdapter(list, context) {

        private val selected = HashSet<Int>()

        init {
            setList(list)
        }

        fun setList(list: List<OptionItemEntity>) {
            selected.clear()
            list.forEachIndexed { index, item -> if (item.itemIsSelected()) selected.add(index) }
            setData(ArrayList<Any>(list))
        }

        fun getAllSelectData(): ArrayList<OptionItemEntity> =
            ArrayList(data.indices.filter { it in selected }.map { data[it] as OptionItemEntity })

        override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_common_select_option, parent, false)
            ) {}

        override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItemData(position) as OptionItemEntity
            val textView = holder.itemView.findViewById<TextView>(R.id.optionTextView)
            textView.text = item.getItemName()
            textView.isSelected = position in selected
            holder.itemView.setOnClickListener {
                if (position in selected) {
                    selected.remove(position)
                } else {
                    if (singleChoice) selected.clear()
                    selected.add(position)
                }
                notifyDataSetChanged()
            }
        }
    }
}
