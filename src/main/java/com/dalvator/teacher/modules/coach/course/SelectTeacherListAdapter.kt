/*
 * Shows a mixed RecyclerView list in which OrgUserBean rows and AllTeacherBean rows share the
 * item_of_org_user layout, and any other item gets the course empty view. getItemViewTypes maps
 * each item's class to a type code, onCreateVH inflates the matching holder, and onBindVH fills it
 * and wires its click. A click hands the item at that position to mItemClickHandler. Each bean's
 * mIsSelect is shown through the icon's selected state.
 */
package com.dalvator.teacher.modules.coach.course

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.org.OrgUserBean

class SelectTeacherListAdapter(
    list: List<Any>,
    context: Context
) : BaseAdapter(list, context) {
    companion object {
        // view type
        const val VIEW_TYPE_ORG_USER = 1
        /**
         * getItemViewTypes returns these two codes for OrgUserBean and AllTeacherBean items. Any
         * other item yields -1, which falls to the else branch of onCreateVH.
         */
        const val VIEW_TYPE_ALL_TEACHER = 2
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_ORG_USER -> {
                return TeacherViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_org_user, parent, false))
            }
            VIEW_TYPE_ALL_TEACHER -> {
                return TeacherAllViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_org_user, parent, false))
            }
            else -> {
                // This branch covers -1 and any unknown type, so an item that is neither bean is
                // shown as the course empty view.
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false)
                return CourseEmptyHolder(view)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItemData(position)
        if (holder is TeacherViewHolder) {
            // The callback reads the item again at click time and passes it to mItemClickHandler.
            // If no handler is set, the click does nothing.
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(
                    getItemData(
                        position
                    )
                )
            }
            if (data is OrgUserBean) {
                holder.setViewData(data)
            }
        } else if (holder is TeacherAllViewHolder) {
            holder.rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(
                    getItemData(
                        position
                    )
                )
            }
            holder.setViewData((data as AllTeacherBean))
        }

    }

    override fun getItemViewTypes(position: Int): Int {
        val data = getItemData(position)
        when (data) {
            is OrgUserBean -> return VIEW_TYPE_ORG_USER
            is AllTeacherBean -> return VIEW_TYPE_ALL_TEACHER
        }
        return -1
    }

    inner class TeacherAllViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {

        var userIconImageView: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userIconImageView)
        var userNameTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userNameTextView)
        fun setViewData(bean: AllTeacherBean) {
            // Unlike TeacherViewHolder, this row always uses a fixed drawable for the icon and the
            // bean's msg for the label.
            userIconImageView.setImageResource(R.drawable.icon_org_all_teacher)
            userNameTextView.text = bean.msg
            userIconImageView.isSelected = bean.mIsSelect
        }
    }


    inner class TeacherViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {

        var userIconImageView: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userIconImageView)
        var userNameTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userNameTextView)
        fun setViewData(bean: OrgUserBean) {
            // The icon is loaded from imageFileAddr. isSelected is written on every bind, so a
            // recycled view takes this bean's selection rather than keeping the previous row's.
            userIconImageView.loadUserIcon(bean.imageFileAddr)
            userNameTextView.text = bean.userName
            userIconImageView.isSelected = bean.mIsSelect
        }
    }
}
