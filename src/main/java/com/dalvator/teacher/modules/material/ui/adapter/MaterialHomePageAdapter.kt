/*
 * Turns a mixed list of bean objects into RecyclerView rows for the material screens.
 * getAdapterItemViewType maps each item's class to a view-type constant. onCreateVH inflates that
 * type's layout and wraps it in the matching holder from MaterialViewHolderManager. onBindVH casts
 * the item at the position back to its bean and passes it to that holder. The three methods must
 * stay in step, so a new row kind needs a bean class, a constant and a branch in each when.
 */
package com.dalvator.teacher.modules.material.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder

/**
 * The list and context go straight to BaseAdapter, and this class keeps no state of its own; the
 * order of beans in the list is the order of rows.
 */
class MaterialHomePageAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {


    /**
     * The values are only compared and never used as indexes, but each must be distinct and differ
     * from -1, which marks an unknown item.
     */
    companion object {
        const val VIEW_TYPE_EMPTY_HEIGHT = 1 // 空出部分控件
        const val VIEW_TYPE_ROUND_BG = 2 // 圆角区域
        const val VIEW_TYPE_MATERIAL_SEARCH = 3 // 搜索
        const val VIEW_TYPE_MATERIAL_ME = 4 // 我的资料库
        const val VIEW_TYPE_MATERIAL_TYPE_TITLE = 5 // 资料类型标题
        const val VIEW_TYPE_MATERIAL_ITEM = 6 // 一种类型的item资料
        const val VIEW_TYPE_MATERIAL_CLASSIFY = 7 // 分类

        const val VIEW_TYPE_MATERIAL_AUTHOR = 20 // 作者信息
        const val VIEW_TYPE_MATERIAL_PAGE = 21 // 页码
    }

    /**
     * Receives the value from getAdapterItemViewType. Every branch inflates with attachToRoot
     * false, so the RecyclerView attaches the view itself, and passes this adapter into the
     * holder.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_EMPTY_HEIGHT -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_empty_height_view, parent, false
                )
                MaterialViewHolderManager.MaterialEmptyHeightViewHolder(view, this)
            }
            // Reuses the spacer layout of type 1; only the holder class differs, and with it how a
            // RoundedBgBean is bound.
            VIEW_TYPE_ROUND_BG -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_empty_height_view, parent, false
                )
                MaterialViewHolderManager.RoundBgViewHolder(view, this)
            }
            VIEW_TYPE_MATERIAL_SEARCH -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_search, parent, false
                )
                MaterialViewHolderManager.MaterialSearchViewHolder(view, this)
            }
            VIEW_TYPE_MATERIAL_ME -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_me, parent, false
                )
                MaterialViewHolderManager.MaterialMeViewHolder(view, this)
            }
            VIEW_TYPE_MATERIAL_TYPE_TITLE -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_type_title, parent, false
                )
                MaterialViewHolderManager.MaterialTypeTitleViewHolder(view, this)
            }
            VIEW_TYPE_MATERIAL_ITEM -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_type_item, parent, false
                )
                MaterialViewHolderManager.MaterialTypeItemViewHolder(view, this)
            }
            VIEW_TYPE_MATERIAL_CLASSIFY -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_classify, parent, false
                )
                MaterialViewHolderManager.MaterialClassifyViewHolder(view, this)
            }
            VIEW_TYPE_MATERIAL_AUTHOR -> {

                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_teacher_info, parent, false
                )
                MaterialViewHolderManager.MaterialDetailTeacherInfoViewHolder(view, this)
            }
            VIEW_TYPE_MATERIAL_PAGE -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_material_page_info, parent, false
                )
                MaterialViewHolderManager.MaterialPageInfoViewHolder(view, this)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.item_of_course_empty_view, parent, false
                )
                CourseEmptyHolder(view, this)
            }

        }
    }

    /**
     * Dispatches on the holder's class rather than the view type. Each cast holds because the
     * holder was created from this same item's type. The list must not change at a position
     * without the adapter being notified, or the cast throws ClassCastException.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MaterialViewHolderManager.MaterialEmptyHeightViewHolder -> {
                holder.setViewData(getItemData(position) as EmptyHeightBean)
            }
            is MaterialViewHolderManager.RoundBgViewHolder -> {
                holder.setViewData(getItemData(position) as RoundedBgBean)
            }
            is MaterialViewHolderManager.MaterialMeViewHolder -> {
                holder.setViewData(getItemData(position) as MaterialMeBean)
            }
            is MaterialViewHolderManager.MaterialSearchViewHolder -> {
                holder.setViewData(getItemData(position) as MaterialSearchBean)
            }
            is MaterialViewHolderManager.MaterialTypeTitleViewHolder -> {
                holder.setViewData(getItemData(position) as ItemTitleBean)
            }
            is MaterialViewHolderManager.MaterialTypeItemViewHolder -> {
                holder.setViewData(getItemData(position) as MaterialItemBean)
            }
            is MaterialViewHolderManager.MaterialClassifyViewHolder -> {
                holder.setViewData(getItemData(position) as MaterialClassifyBean)
            }

            is MaterialViewHolderManager.MaterialDetailTeacherInfoViewHolder -> {
                holder.setViewData(getItemData(position) as MaterialAuthorInfoBean)
            }
            is MaterialViewHolderManager.MaterialPageInfoViewHolder -> {
                holder.setViewData(getItemData(position) as MaterialPageInfoBean)
            }
        }
    }

    /**
     * Example: a list of EmptyHeightBean(20), ItemTitleBean("Notes") and a MaterialItemBean gives
     * types 1, 5 and 6. Those rows are then built by MaterialEmptyHeightViewHolder,
     * MaterialTypeTitleViewHolder and MaterialTypeItemViewHolder, in that order.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        val itemData = getItemData(position)
        // Matching is by runtime class, so items of the same bean class always share a view type
        // whatever their field values. A null item or an object of any other class falls through
        // to -1.
        return when (itemData) {
            is EmptyHeightBean -> VIEW_TYPE_EMPTY_HEIGHT
            is RoundedBgBean -> VIEW_TYPE_ROUND_BG
            is MaterialSearchBean -> VIEW_TYPE_MATERIAL_SEARCH
            is MaterialMeBean -> VIEW_TYPE_MATERIAL_ME
            is ItemTitleBean -> VIEW_TYPE_MATERIAL_TYPE_TITLE
            is MaterialItemBean -> VIEW_TYPE_MATERIAL_ITEM
            is MaterialClassifyBean -> VIEW_TYPE_MATERIAL_CLASSIFY

            is MaterialAuthorInfoBean -> VIEW_TYPE_MATERIAL_AUTHOR
            is MaterialPageInfoBean -> VIEW_TYPE_MATERIAL_PAGE
            else -> -1
        }
    }
}
