/*
 * Shows a mixed list of subject options and a more-subjects tip row, all drawn from one list of
 * plain objects. getAdapterItemViewType picks a view type from each item's class, and onCreateVH
 * inflates the matching holder. onBindVH then casts the item back to that class to fill the
 * holder. Tapping an option passes its bean to mItemClickHandler, and items of any other class get
 * an empty-state holder.
 */
package com.dalvator.teacher.modules.live.panels.selectvideo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.material.bean.MoreSubjectsBean
import com.dalvator.teacher.modules.material.bean.SCVideoMaterialCategoriesBean

class SCMaterialCategoriesAdapter(context: Context, listData: List<Any>) :
    BaseAdapter(listData, context) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_OPTION -> {
                val view = LayoutInflater.from(context).inflate(OptionViewHolder.layoutId, parent, false)
                OptionViewHolder(view)
            }
            VIEW_TYPE_MORE_SUBJECTS -> {
                val view = LayoutInflater.from(context).inflate(MoreSubjectsViewHolder.layoutId, parent, false)
                MoreSubjectsViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(CourseEmptyHolder.layoutId, parent, false)
                CourseEmptyHolder(view, this)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OptionViewHolder) {
            // The cast holds because an OptionViewHolder is only built for a view type that comes
            // from a SCVideoMaterialCategoriesBean at that position.
            val data = getItemData(position) as SCVideoMaterialCategoriesBean
            holder.setData(data)
            // The click callback is set on every bind so that it captures the bean now at this
            // position, and the null-checked call does nothing when no handler is set.
            holder.rootView.setNoDoubleClickCallback {
                Logger.d("点击了   item")
                mItemClickHandler?.invoke(data)
            }
        } else if (holder is MoreSubjectsViewHolder) {
            val data = getItemData(position) as MoreSubjectsBean
            // Tip rows get text only, and no click callback is set on them here.
            holder.setData(data)
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        val data = getItemData(position)
        if (data is SCVideoMaterialCategoriesBean) {
            return VIEW_TYPE_OPTION
        } else if (data is MoreSubjectsBean) {
            return VIEW_TYPE_MORE_SUBJECTS
        } else {
            // -1 matches neither constant, so onCreateVH falls through to its empty-holder branch
            // for such items.
            return -1
        }

    }

    companion object {
        const val VIEW_TYPE_OPTION = 2
        const val VIEW_TYPE_MORE_SUBJECTS = 3
    }

    class OptionViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        companion object {
            const val layoutId = R.layout.item_of_select_subject_option
        }

        /**
         * The layout's root must be a TextView, since rootView is cast to one. isSelected copies
         * the bean's mIsSelect flag into the view's selected state.
         */
        fun setData(data: SCVideoMaterialCategoriesBean) {
            (rootView as TextView).text = data.name
            (rootView as TextView).isSelected = data.mIsSelect
        }
    }

    class MoreSubjectsViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        companion object {
            const val layoutId = R.layout.item_of_more_subjects
        }

        /**
         * The same TextView-root requirement applies here, and the row shows only the bean's tip.
         */
        fun setData(data: MoreSubjectsBean) {
            (rootView as TextView).text = data.tip
        }
    }

}
