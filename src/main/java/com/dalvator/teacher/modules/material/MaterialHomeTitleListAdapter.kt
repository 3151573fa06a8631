/*
 * Shows a list of title beans as text rows and colors the selected one with the theme color. Taps
 * are forwarded as the bean to the base adapter's click handler. Selection is tracked by index.
 * handleSubItemShow maps a position in another list to the title whose startPosition range
 * contains it. setCurrentShowTitlePosition then moves the isSelect flag from the old title to the
 * new one and refreshes only those two rows. Items that are not title beans are bound with no text
 * or click.
 */
package com.dalvator.teacher.modules.material

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.MaterialHomeTabTitleBean

class MaterialHomeTitleListAdapter(list: List<Any>, context: Context) :
    BaseAdapter(list, context) {

    /**
     * Index of the highlighted title, -1 until the first selection; kept in step with the beans'
     * isSelect flags.
     */
    private var mLastSelectPos = -1

    override fun onCreateVH(
        parent: ViewGroup,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        return TitleViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_of_material_fragemnt_list_title,
                parent, false
            )
        )
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val any = getItemData(position)
        // The cast assumes every view created by onCreateVH is a TitleViewHolder.
        val vh = holder as TitleViewHolder
        if (any is MaterialHomeTabTitleBean) {
            val bean = any
            if (bean.isSelect) {
                vh.textView
                    .setTextColor(context.getColorExt(R.color.color_theme))
            } else {
                vh.textView.setTextColor(context.getColorExt(R.color.black))
            }
            vh.textView.text = bean.title
            vh.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(bean)
            }
        }
    }


    inner class TitleViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        /**
         * The layout's root view must itself be a TextView, or this cast throws.
         */
        val textView: TextView = rootView as TextView

    }

    /**
     * 设置当前显示的title
     */
    fun setCurrentShowTitlePosition(pos: Int) {
        // Reselecting the same index returns early, so no rows are refreshed.
        if (mLastSelectPos == pos) return
        var itemData: Any?
        if (mLastSelectPos >= 0) {
            itemData = getItemData(mLastSelectPos)
            if (itemData is MaterialHomeTabTitleBean) {
                itemData.isSelect = false
                notifyItemChanged(mLastSelectPos)
            }
        }
        itemData = getItemData(pos)
        if (itemData is MaterialHomeTabTitleBean) {
            itemData.isSelect = true
            notifyItemChanged(pos)
        }
        mLastSelectPos = pos
    }


    /**
     * 处理子标题的显示
     * @param subItemShowPosition 子item显示的位置
     */
    fun handleSubItemShow(subItemShowPosition: Int) {
        if (subItemShowPosition < 0) {
            return
        }
        // Stays 0 when data is null or the first title already starts after the given position.
        var pos = 0
        data?.run {
            // Keeps the last index whose title starts at or before the given position, and
            // non-title items also advance pos. Example: titles with startPositions 0, 5 and 12
            // and a position of 7 give pos 1, because 7 < 12 breaks the loop. This relies on
            // ascending startPositions.
            for (i in 0 until size) {
                val any = get(i)
                if (any is MaterialHomeTabTitleBean) {
                    if (subItemShowPosition < any.startPosition) {
                        break
                    }
                }
                pos = i
            }
        }
        setCurrentShowTitlePosition(pos)
    }

}
