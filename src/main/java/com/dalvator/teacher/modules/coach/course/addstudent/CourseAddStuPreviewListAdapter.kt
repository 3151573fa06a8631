/*
 * Shows a preview list of chosen contacts, each row with an avatar, a name and a delete icon.
 * onBindVH fills the row from its ContactBean and connects only the delete icon to
 * mItemClickHandler, handing over the bean. Nothing here changes the list, so removing the contact
 * and refreshing is up to whoever set the handler.
 */
package com.dalvator.teacher.modules.coach.course.addstudent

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
import com.dalvator.teacher.modules.mine.bean.ContactBean

class CourseAddStuPreviewListAdapter(list: MutableList<ContactBean>?, context: Context) : BaseAdapter(list,context) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_add_student_pre_list, parent, false)
        return ViewHolder(view)
    }
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // The cast matches the constructor's element type, ContactBean.
            val bean = getItemData(position) as ContactBean
            // The listener is on the delete icon, not the whole row, so taps elsewhere in the row
            // do nothing.
            holder.deleteImageView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(bean)
            }

            holder.headImageView.loadUserIcon(bean.getUserImageUrl())
            holder.nameTextView.text = bean.getUserName()


        }
    }

    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.headImageView)
        var nameTextView: TextView = rootView.findViewById(R.id.nameTextView)
        var deleteImageView: ImageView = rootView.findViewById(R.id.deleteImageView)
    }
}
