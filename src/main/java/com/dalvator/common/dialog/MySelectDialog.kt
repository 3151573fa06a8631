/*
 * Collects option groups through addSub, then show builds a new sheet with a heading and a
 * FlowLayout for each group, in addSub order. Each FlowLayout adapter draws an item as selected
 * from the item's own flag. A tap goes to SelectGroup.onItemTapped, which changes the flags on the
 * shared OptionItemEntity objects, and then the adapter redraws. Finish reads those flags back
 * group by group. Cancel only closes the sheet, so any toggles made before it stay on the items.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dalvator.common.R
import com.dalvator.common.data.OptionItemEntity
import com.dalvator.common.view.flowlayout.FlowLayout
import com.dalvator.common.view.flowlayout.FlowLayoutAdapter

/**
 * A bottom sheet of option groups (grade, subject, term, ...), each added with addSub. The items
 * carry their own selection (callers mark the current values before showing); a tap changes it
 * through SelectGroup.onItemTapped. Finish hands over, per group in the order of the addSub
 * calls, the selected items.
 */
class MySelectDialog(private val activity: Activity, private val height: Int, private val title: String) {

    /** One group of options; with singleChoice at most one of them is selected. */
    class SelectGroup(val title: String, val items: List<OptionItemEntity>, val singleChoice: Boolean) {

        /** A tap toggles the item; in a single-choice group it also clears the others. */
        fun onItemTapped(position: Int) {
            // The result depends on the item's current flag. In a single-choice group with A
            // selected, tapping B clears everything and then selects B. Tapping B again just
            // unselects it, so a single-choice group can end with nothing selected.
            val item = items[position]
            val selected = !item.itemIsSelected()
            // The other items are cleared only when one is being selected, so unselecting one item
            // leaves the rest unchanged.
            if (singleChoice && selected) {
                items.forEach { it.setSelect(false) }
            }
            item.setSelect(selected)
        }

        /**
         * This copies the selected items into a new list in their order in items, so later taps
         * don't change a list that has already been handed over.
         */
        fun selectedItems(): ArrayList<OptionItemEntity> = ArrayList(items.filter { it.itemIsSelected() })
    }

    private val groups = ArrayList<SelectGroup>()
    private var onCancel: (() -> Unit)? = null
    private var onFinish: ((ArrayList<ArrayList<OptionItemEntity>>) -> Unit)? = null

    fun addSub(title: String, items: List<OptionItemEntity>?, singleChoice: Boolean): MySelectDialog {
        // A null item list becomes an empty group. Its heading still shows, and Finish returns an
        // empty list for it, so result indices still line up with addSub order.
        groups.add(SelectGroup(title, items ?: emptyList(), singleChoice))
        return this
    }

    fun setOnCancelClick(listener: () -> Unit): MySelectDialog {
        onCancel = listener
        return this
    }

    fun setOnFinishClick(listener: (ArrayList<ArrayList<OptionItemEntity>>) -> Unit): MySelectDialog {
        onFinish = listener
        return this
    }

    /**
     * Every call builds a new Dialog that is not stored, so calling show twice puts up two sheets.
     */
    fun show() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.dialog_common_select, null)
        view.findViewById<TextView>(R.id.selectTitleTextView).text = title
        val groupLayout = view.findViewById<LinearLayout>(R.id.selectGroupLayout)
        val density = activity.resources.displayMetrics.density
        for (group in groups) {
            val groupTitle = TextView(activity)
            groupTitle.text = group.title
            groupTitle.setTextColor(ContextCompat.getColor(activity, R.color.common_dialog_title))
            groupTitle.setPadding(0, (12 * density).toInt(), 0, (8 * density).toInt())
            groupLayout.addView(groupTitle)
            val flowLayout = FlowLayout(activity, 10 * density, 10 * density)
            groupLayout.addView(flowLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // The adapter gets a copy of the list but the same item objects in the same order. So
            // a position from a tap indexes the group's items directly, and flags set by the group
            // show up when the adapter rebinds.
            flowLayout.setAdapter(object : FlowLayoutAdapter<OptionItemEntity>(group.items.toMutableList()) {
                override fun getItemLayoutID(position: Int, bean: OptionItemEntity) = R.layout.item_common_select_option

                override fun bindDataToView(holder: ViewHolder, position: Int, bean: OptionItemEntity) {
                    holder.setText(R.id.optionTextView, bean.getItemName())
                    holder.getView<TextView>(R.id.optionTextView).isSelected = bean.itemIsSelected()
                }

                override fun onItemClick(position: Int, bean: OptionItemEntity) {
                    group.onItemTapped(position)
                    // Every item is redrawn, not only the tapped one, because a single-choice tap
                    // can clear the other items too.
                    notifyDataSetChanged()
                }
            })
        }
        view.findViewById<View>(R.id.selectCancelTextView).setOnClickListener {
            dialog.dismiss()
            onCancel?.invoke()
        }
        view.findViewById<View>(R.id.selectFinishTextView).setOnClickListener {
            dialog.dismiss()
            // The result has one list per group. For example, two groups with one pick in the
            // first and none in the second give [[pick], []].
            onFinish?.invoke(ArrayList(groups.map { it.selectedItems() }))
        }
        // The sheet spans the screen width, and its height is the constructor's height value, in
        // pixels or a LayoutParams constant.
        dialog.showAtBottom(view, height)
    }
}
