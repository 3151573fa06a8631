/*
 * Binds PopupMenuItem entries to menu rows with an icon and a text. getAdapterItemViewType marks
 * each PopupMenuItem with TYPE_POPUP_MENU and anything else with -1. onCreateVH turns -1 into an
 * empty-view holder, which onBindVH never binds. A row click runs the item's own callback first
 * and then the adapter's item click handler.
 */
package com.dalvator.teacher.common.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder

class PopupMenuAdapter(list: List<Any>?, context: Context) : BaseAdapter(list, context) {
    companion object {
        const val TYPE_POPUP_MENU = 1
    }

    /**
     * Any view type other than TYPE_POPUP_MENU, including -1, gets the course empty layout.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_POPUP_MENU -> {
                MenuItemViewHolder(
                    LayoutInflater.from(getContext())
                        .inflate(R.layout.item_menu_item_list, parent, false)
                )
            }
            else -> CourseEmptyHolder(
                LayoutInflater.from(getContext())
                    .inflate(R.layout.item_of_course_empty_view, parent, false)
            )
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MenuItemViewHolder -> {
                holder.setViewData(getItemData(position) as PopupMenuItem)
            }
        }
    }

    /**
     * Example: a list holding a PopupMenuItem and a String gives types 1 and -1.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        return when (getItemData(position)) {
            is PopupMenuItem -> TYPE_POPUP_MENU
            else -> -1
        }
    }

    inner class MenuItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var menuTextTV: TextView = rootView.findViewById(R.id.menuTextTV)
        var menuIcon: ImageView = rootView.findViewById(R.id.iconIv)
        fun setViewData(itemBean: PopupMenuItem) {
            menuIcon.setImageResource((itemBean.iconRes))
            menuTextTV.text = itemBean.text
            // The callback is set again on every bind, so a recycled row always acts on its
            // current item.
            rootView.setNoDoubleClickCallback {
                itemBean.onItemClick?.invoke()
                mItemClickHandler?.invoke(itemBean)
            }
        }
    }
}
