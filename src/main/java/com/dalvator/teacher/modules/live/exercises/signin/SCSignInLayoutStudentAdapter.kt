/*
 * Binds sign-in users to rows in both lists of the sign-in panel, showing each one as a 1-based
 * number followed by the user name.
 */
package com.dalvator.teacher.modules.live.exercises.signin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R

class SCSignInLayoutStudentAdapter(
        data: List<Any>,
        context: Context
) : BaseAdapter(data, context) {


    /**
     * Every row uses the same layout whatever the viewType or isItem.
     */
    override fun onCreateVH(
            parent: ViewGroup,
            viewType: Int,
            isItem: Boolean
    ): RecyclerView.ViewHolder {
        return UserListViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_live_class_sign_list_user, parent, false)
        )
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is UserListViewHolder -> {
                // Items must be SCSignInBean or the cast throws; the number comes from position,
                // so rows are renumbered whenever setData changes the order.
                val bean = getItemData(position) as SCSignInBean
                holder.userNameTextView.text = (position + 1).toString() + ". " + bean.userName

            }
        }
    }


    inner class UserListViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var userNameTextView: TextView = rootView.findViewById(R.id.userNameTV)
    }
}
