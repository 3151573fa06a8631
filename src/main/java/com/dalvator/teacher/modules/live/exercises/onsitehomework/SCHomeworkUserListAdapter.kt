/*
 * Backs a RecyclerView that lists the students of an onsite homework round, using three kinds of
 * row: a title row, a row for a student who has not submitted (with a reminder button), and a
 * numbered row for a submitted student that shows status and highlight. getAdapterItemViewType
 * picks the row kind from each item's class and its student URL field. onCreateVH inflates the
 * matching holder, and onBindVH casts the item back to that class and fills the views.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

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
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder

class SCHomeworkUserListAdapter(list: List<Any>?, context: Context) : BaseAdapter(list, context) {

    /**
     * Any other view type, such as the -1 that getAdapterItemViewType returns for an unrecognized
     * item, falls back to an empty course holder, and onBindVH leaves that holder unbound.
     */
    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean) = when (viewType) {
        VIEW_TYPE_NO_SUBMIT_USER_LIST -> {
            NoSubmitUserListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_class_onsite_homework_no_submit_user, parent, false))
        }
        VIEW_TYPE_USER_LIST_TITLE -> {
            UserListTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_class_onsite_homework_user_title, parent, false))
        }
        VIEW_TYPE_SUBMITED_USER_LIST -> {
            UserListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_class_onsite_homework_user, parent, false))
        }
        else -> {
            CourseEmptyHolder(LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false))
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast matches the class that getAdapterItemViewType used to choose the holder, so an
        // item of another class reaches the empty holder rather than a failing cast.
        if (holder is UserListTitleViewHolder) {
            val data = getItemData(position) as UserListTitleBean
            holder.setViewData(data)
        } else if (holder is NoSubmitUserListViewHolder) {
            val data = getItemData(position) as SCSingleOnsiteData
            holder.setViewData(data)
        } else if (holder is UserListViewHolder) {
            //设置用户ui字段
            val data = getItemData(position) as SCSingleOnsiteData
            // Positions 1 to 3 get badge backgrounds with white text, and any other position gets
            // a transparent background with blue text. The number shown is the raw adapter
            // position, so it counts every row above it: in the list title, A, B, row B shows 2.
            when (position) {
                1 -> {
                    holder.numberTextView.setBackgroundResource(R.drawable.bg_onsite_homework_number_one)
                    holder.numberTextView.setTextColor(context.getColorExt(R.color.white))
                }
                2 -> {
                    holder.numberTextView.setBackgroundResource(R.drawable.bg_onsite_homework_number_two)
                    holder.numberTextView.setTextColor(context.getColorExt(R.color.white))
                }
                3 -> {
                    holder.numberTextView.setBackgroundResource(R.drawable.bg_onsite_homework_number_three)
                    holder.numberTextView.setTextColor(context.getColorExt(R.color.white))
                }
                else -> {
                    holder.numberTextView.setBackgroundColor(context.getColorExt(R.color.transparent))
                    holder.numberTextView.setTextColor(context.getColorExt(R.color.c_3A78E6))
                }
            }
            holder.numberTextView.text = position.toString()
            holder.userNameTextView.text = data.mUserName

            // Critique takes priority over viewed, so a student with both flags set shows the sent
            // label in green, and one with neither flag set shows the not-viewed label in red.
            if (data.mIsCritique) {
                holder.stateTextView.text = "已发送"
                holder.stateTextView.setTextColor(context.getColorExt(R.color.green_4bc54d))
            } else if (data.mIsHaveToSee) {
                holder.stateTextView.text = "已查看"
                holder.stateTextView.setTextColor(context.getColorExt(R.color.c_3A78E6))
            } else {
                holder.stateTextView.text = "未查看"
                holder.stateTextView.setTextColor(context.getColorExt(R.color.red_f5222d))
            }

            // Both branches set the background, so a recycled row never keeps the grey highlight
            // of the item it showed before.
            if (data.mIsShowing) {
                holder.itemView.setBackgroundColor(context.getColorExt(R.color.c_dcdce0))
            } else {
                holder.itemView.setBackgroundColor(context.getColorExt(R.color.transparent))
            }
            // The click callback is replaced on every bind, so it always reports the current item
            // and its position to mItemClickListener.
            holder.rootView.setNoDoubleClickCallback { mItemClickListener?.invoke(data, position) }
        }
    }

    /**
     * This holder is inner so that the reminder button can reach mItemChildClickHandler, which
     * receives the clicked view and the student item.
     */
    inner class NoSubmitUserListViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var userNameTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userNameTextView)
        var remindTheAnswerTV: TextView = rootView.findViewById(R.id.remindTheAnswerTV)

        fun setViewData(dataBean: SCSingleOnsiteData) {
            userNameTextView.text = dataBean.mUserName
            remindTheAnswerTV.setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(
                    it, dataBean
                )
            }
        }


    }

    data class UserListTitleBean(
        val title: String,
    )

    class UserListTitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        companion object {
            const val layoutId = R.layout.item_live_class_onsite_homework_user_title
        }

        /**
         * Casts the inflated root itself to TextView, so the title layout's root must be a
         * TextView, or this throws a ClassCastException.
         */
        fun setViewData(dataBean: UserListTitleBean) {
            with(rootView) {

                with(dataBean) {
                    rootView.let {
                        it as TextView
                        it.text = title
                    }
                }
            }
        }
    }

    inner class UserListViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var numberTextView: TextView = rootView.findViewById(R.id.numberTextView)
        var userNameTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userNameTextView)
        var stateTextView: TextView = rootView.findViewById(R.id.stateTextView)

    }

    companion object {

        const val VIEW_TYPE_SUBMITED_USER_LIST = 1
        const val VIEW_TYPE_USER_LIST_TITLE = 2
        const val VIEW_TYPE_NO_SUBMIT_USER_LIST = 3
    }

    /**
     * An SCSingleOnsiteData whose mInformedUnderUrlFromStudent is null or empty maps to type 3,
     * and one with any other value maps to type 1. A UserListTitleBean maps to type 2, and
     * anything else maps to -1.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        with(getItemData(position)) {
            return when (this) {
                is SCSingleOnsiteData -> {
                    if (mInformedUnderUrlFromStudent.isNullOrEmpty()) {
                        VIEW_TYPE_NO_SUBMIT_USER_LIST
                    } else {
                        VIEW_TYPE_SUBMITED_USER_LIST
                    }

                }
                is UserListTitleBean -> {
                    VIEW_TYPE_USER_LIST_TITLE
                }
                else -> -1
            }
        }

    }
}
