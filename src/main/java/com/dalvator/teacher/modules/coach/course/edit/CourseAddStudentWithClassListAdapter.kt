/*
 * Builds a list that mixes AddFormContactViewHolder rows with class rows and sends taps on either
 * kind to mItemClickHandler. getAdapterItemViewType picks the row kind from the item itself: an
 * item equal to the Int 0 gets VIEW_ADD_FORM_CONTACT, and every other item gets VIEW_CLASS_ITEM.
 * onCreateVH inflates the layout for that type. onBindVH attaches the tap handler and fills text
 * only for ClassBriefBean items.
 */
package com.dalvator.teacher.modules.coach.course.edit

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

class CourseAddStudentWithClassListAdapter(list:List<Any>, context: Context) :BaseAdapter(list,context){
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        // Any type other than VIEW_ADD_FORM_CONTACT falls back to the class layout, so an
        // unexpected type still yields a ClassViewHolder.
        when (viewType) {
            VIEW_ADD_FORM_CONTACT ->{
                val view = LayoutInflater.from(context).inflate(R.layout.item_add_studnet_form_contact_of_list, parent, false)
                return AddFormContactViewHolder(view)
            }
            VIEW_CLASS_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_add_studnet_class_list, parent, false)
                return ClassViewHolder(view)
            }
            else ->{
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_add_studnet_class_list, parent, false)
                return ClassViewHolder(view)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is AddFormContactViewHolder){
            // This row shows no item data and only forwards its item on a tap.
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(getItemData(position))
            }
        }else if(holder is ClassViewHolder){
            val data = getItemData(position)
            holder.changeBg(position)
            // The item is looked up again by position when the tap happens, not taken from the
            // value read above.
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(getItemData(position))
            }
            // Class rows whose item is not a ClassBriefBean still get a background and a click
            // handler, but their text is not set.
            if(data is ClassBriefBean){
                holder.setData(data)
            }
        }
    }

    inner class AddFormContactViewHolder(val rootView:View) : RecyclerView.ViewHolder(rootView) {
        var orderTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.orderTV)
        var filterTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.filterTV)
    }

    inner class ClassViewHolder(val rootView:View) : RecyclerView.ViewHolder(rootView) {
        var titleTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTV)
        var descriptionTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.descriptionTV)

        fun setData(classBriefBean: ClassBriefBean) {
            titleTV.text = classBriefBean.className
            descriptionTV.text = "学生:${classBriefBean.numberOfMembers}"
        }

        fun changeBg(position: Int) {
            rootView.setBackgroundResource(R.drawable.bg_class_item_1)
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        // The item is compared with 0 by equality, so only an Int 0 matches. A ClassBriefBean or a
        // String both map to VIEW_CLASS_ITEM.
        return when (getItemData(position)) {
            0 -> {
                VIEW_ADD_FORM_CONTACT
            }
            is ClassBriefBean -> {
                VIEW_CLASS_ITEM
            }
            else -> {
                VIEW_CLASS_ITEM
            }
        }
    }


    companion object{
        /**
         * These are the type codes that getAdapterItemViewType returns and onCreateVH switches on.
         */
        public const val VIEW_ADD_FORM_CONTACT :Int = 0
        public const val VIEW_CLASS_ITEM :Int = 1
    }
}
