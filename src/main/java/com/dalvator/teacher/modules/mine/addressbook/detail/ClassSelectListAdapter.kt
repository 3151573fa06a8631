/*
 * Adapter for the class picker that shows two kinds of rows. An entry equal to the Int 0 becomes a
 * "create new" row, and every other entry uses the class row layout. getAdapterItemViewType
 * chooses the type from the data, onCreateVH inflates the matching layout, and onBindVH wires each
 * row's click to the inherited mItemClickHandler with the raw list entry. Only ClassBriefBean
 * entries fill the class row's texts.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean

/**
 * 班级选择
 */
class ClassSelectListAdapter(list: List<Any>, context: Context) :
    BaseAdapter(list, context) {
    companion object {
        /**
         * Type ids returned by getAdapterItemViewType and read back by onCreateVH.
         */
        const val VIEW_ADD_FORM_NEW_CLASS = 0
        const val VIEW_CLASS_ITEM = 1
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_ADD_FORM_NEW_CLASS -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.include_class_create, parent, false)
                CreateNewClassViewHolder(view)
            }
            VIEW_CLASS_ITEM -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_of_add_studnet_class_list, parent, false)
                ClassViewHolder(view)
            }
            else -> {
                // Any unknown view type falls back to the class row layout.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.item_of_add_studnet_class_list, parent, false)
                ClassViewHolder(view)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CreateNewClassViewHolder -> {
                holder.rootView.setNoDoubleClickCallback {
                    // Hands over the entry itself, the 0, so a listener can tell this row apart
                    // from a class.
                    mItemClickHandler?.invoke(getItemData(position))
                }
            }
            is ClassViewHolder -> {
                val item = getItemData(position)
                // Applies the same drawable whatever the position.
                holder.changeBg(position)
                holder.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(getItemData(position))
                }
                // Entries that are neither 0 nor ClassBriefBean keep the layout's default texts.
                if (item is ClassBriefBean) {
                    holder.setData(item)
                }
            }
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        val item = getItemData(position)
        return when (item) {
            // Matched by equality, so a boxed Int 0 qualifies; a list [0, bean] yields types 0 and
            // 1.
            0 -> {
                VIEW_ADD_FORM_NEW_CLASS
            }
            is ClassBriefBean -> {
                VIEW_CLASS_ITEM
            }
            else -> {
                VIEW_CLASS_ITEM
            }
        }
    }

    inner class CreateNewClassViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        var createClassTV = rootView.findViewById<TextView>(R.id.createClassTV)

        /**
         * The text is fixed and set once per holder, because this row carries no item data.
         */
        init {
            createClassTV.text = ("创建新学习小组并添加")
        }

    }

    inner class ClassViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.titleTV)
        var descriptionTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.descriptionTV)

        fun setData(classBriefBean: ClassBriefBean) {
            titleTV.text = classBriefBean.className
            // Shows the count after the label prefix, so numberOfMembers 25 appears as the prefix
            // followed by 25.
            descriptionTV.text = "学生:" + classBriefBean.numberOfMembers
        }

        fun changeBg(position: Int) {
            rootView.setBackgroundResource(R.drawable.bg_class_item_1)
        }
    }
}
