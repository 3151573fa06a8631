/*
 * Holds the list by reference and a link back to the layout that attach sets. Each child is
 * inflated and bound through the abstract methods, and clicks capture the item as it was at build
 * time. Changes to the list show only after notifyDataSetChanged.
 */
package com.dalvator.common.view.flowlayout

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Feeds a FlowLayout from a list that the caller keeps and may change: after a change,
 * notifyDataSetChanged() rebuilds the children. A tap on a child calls onItemClick.
 */
abstract class FlowLayoutAdapter<T>(private val list: MutableList<T>?) {

    /**
     * This stays null until FlowLayout.setAdapter calls attach, and until then
     * notifyDataSetChanged does nothing.
     */
    private var flowLayout: FlowLayout? = null

    abstract fun getItemLayoutID(position: Int, bean: T): Int

    abstract fun bindDataToView(holder: ViewHolder, position: Int, bean: T)

    open fun onItemClick(position: Int, bean: T) {}

    /**
     * A null list counts as zero items, so refreshViews never reaches getItem, which needs a
     * non-null list.
     */
    fun getCount(): Int = list?.size ?: 0

    fun getItem(position: Int): T = list!![position]

    fun notifyDataSetChanged() {
        flowLayout?.refreshViews()
    }

    /** Empties the list and the layout. */
    fun clear() {
        list?.clear()
        notifyDataSetChanged()
    }

    internal fun attach(flowLayout: FlowLayout) {
        this.flowLayout = flowLayout
    }

    internal fun createView(inflater: LayoutInflater, parent: ViewGroup, position: Int): View {
        val bean = getItem(position)
        val view = inflater.inflate(getItemLayoutID(position, bean), parent, false)
        bindDataToView(ViewHolder(view), position, bean)
        // The position and bean are fixed when the view is built. After the list changes, views
        // must be rebuilt, or clicks report the old items.
        view.setOnClickListener { onItemClick(position, bean) }
        return view
    }

    inner class ViewHolder(val convertView: View) {
        private val views = SparseArray<View>()

        /**
         * Each id is looked up once per view and then served from the cache. The cast is
         * unchecked, so the caller's type must match the view.
         */
        fun <V : View> getView(id: Int): V {
            @Suppress("UNCHECKED_CAST")
            return (views.get(id) ?: convertView.findViewById<V>(id).also { views.put(id, it) }) as V
        }

        fun setText(id: Int, text: CharSequence?) {
            getView<TextView>(id).text = text
        }
    }
}
