/*
 * Renders both OrgUser and OrgUserBean items in the same teacher row, and sends any other item to
 * an empty-state holder. getItemViewTypes picks a view type from the item's class, and onCreateVH
 * inflates a holder for that type. onBindVH checks the item's class again to choose setData or
 * setData2. Row taps are forwarded to BaseAdapter's mItemClickHandler with the item at that
 * position.
 */
package com.dalvator.teacher.modules.coach.course.edit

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
import com.dalvator.teacher.modules.org.OrgUser
import com.dalvator.teacher.modules.org.OrgUserBean

class TeacherSelectListAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {
    companion object {
        const val VIEW_TYPE_ORGUSER = 1
        const val VIEW_TYPE_ORG_USER_BEAN = 2
    }

    /**
     * Any item that is neither class gets a third view type, which onCreateVH's else branch turns
     * into the empty-state view.
     */
    override fun getItemViewTypes(position: Int): Int {
        val item = getItemData(position)
        return when (item) {
            is OrgUser -> VIEW_TYPE_ORGUSER
            is OrgUserBean -> VIEW_TYPE_ORG_USER_BEAN
            else -> 110
        }
    }

    /**
     * Both known types share one layout and holder; only the binding method differs.
     */
    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ORGUSER -> {
                val view: View = LayoutInflater.from(context).inflate(
                    R.layout.item_of_teacher_select_list, parent,
                    false
                )
                TeacherViewHolder(view)
            }
            VIEW_TYPE_ORG_USER_BEAN -> {
                val view: View = LayoutInflater.from(context).inflate(
                    R.layout.item_of_teacher_select_list, parent,
                    false
                )
                TeacherViewHolder(view)
            }
            else -> {
                val view: View = LayoutInflater.from(context).inflate(
                    R.layout.item_of_course_empty_view, parent,
                    false
                )
                CourseEmptyHolder(view, this)
            }
        }
    }

    /**
     * CourseEmptyHolder gets no binding here, so only teacher rows are filled with data.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TeacherViewHolder -> {
                val item = getItemData(position)
                // The callback looks up the item again when the row is tapped, using the position
                // captured at bind time.
                holder.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(getItemData(position))
                }
                when (item) {
                    is OrgUser -> holder.setData(item)
                    is OrgUserBean -> holder.setData2(item)
                }
            }
        }
    }

    /**
     * Looks up the avatar, name and phone views once per holder so each rebind can reuse them.
     */
    inner class TeacherViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var teacherHeadIV = rootView.findViewById<ImageView>(com.dalvator.wuyiteacher.R.id.teacherHeadIV)
        var teacherNameTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.teacherNameTV)
        var teacherPhoneTV = rootView.findViewById<TextView>(com.dalvator.wuyiteacher.R.id.teacherPhoneTV)

        fun setData(bean: OrgUser) {
            teacherHeadIV.loadUserIcon(bean.avatar)
            teacherNameTV.text = bean.user_nick_name
            // A null phone number shows the label with nothing after it.
            teacherPhoneTV.text = "电话：${bean.phone_number ?: ""}"
        }

        /**
         * Same row as setData, but fed from OrgUserBean's differently named fields.
         */
        fun setData2(bean: OrgUserBean) {
            teacherHeadIV.loadUserIcon(bean.imageFileAddr)
            teacherNameTV.text = bean.userName
            teacherPhoneTV.text = "电话：${bean.mobilePhone ?: ""}"
        }
    }
}
