/*
 * Binds a contact list into rows where the user picks students to add to a course, either as
 * formal or auditing students depending on isAddFormalStu. onCreateVH inflates one row layout into
 * a ViewHolder, and onBindVH fills it from the ContactBean at that position, deriving the check
 * icon and note from isSelect and isBystand. Row clicks flip those two flags on the bean itself,
 * redraw only the check icon and pass the bean to mItemClickHandler. Letter headers assume the
 * list is ordered so that equal pinYinFirst values are adjacent.
 */
package com.dalvator.teacher.modules.coach.course.addstudent

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.modules.mine.bean.ContactBean

class CourseAddStudentListAdapter(list: List<ContactBean>?, context: Context, val isAddFormalStu:Boolean) :
    BaseAdapter(list, context) {
    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var headImageView: ImageView = rootView.findViewById(R.id.head_imageView)
        var nameTextView: TextView = rootView.findViewById(R.id.name_textView)
        var pinYinTextView: TextView = rootView.findViewById(R.id.pinYinTextView)
        var checkImageView: ImageView = rootView.findViewById(R.id.check_imageView)
        var noteTextView: TextView = rootView.findViewById(R.id.note_textView)
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_of_course_add_student_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewHolder) {
            val itemData = getItemData(position) as ContactBean
            val basicInfo = itemData.userBriefInfo
            holder.rootView.setNoDoubleClickCallback {
                // Students already added in the current role, and contacts without brief info,
                // cannot be toggled
                if(basicInfo != null && !(itemData.isSelect && itemData.isBystand == isAddFormalStu)){
                    itemData.isSelect = !itemData.isSelect
                    // Toggling sets isBystand to !isAddFormalStu, so a freshly toggled row never
                    // matches the locked condition and stays clickable; e.g. with isAddFormalStu
                    // true, a click gives isSelect true and isBystand false, which binds as the
                    // radio_selected case.
                    itemData.isBystand = !isAddFormalStu
                    checkItem(holder.checkImageView, itemData.isSelect)
                    // Only the icon is redrawn here; the note needs no update because a toggled
                    // row never reaches the branch that shows it.
                    mItemClickHandler?.invoke(itemData)

                }
            }
            // Clearing the drawable stops a recycled row from keeping the previous contact's
            // avatar.
            if (basicInfo != null) {
                holder.headImageView.loadUserIcon(basicInfo.imageFileAddr)
            } else {
                holder.headImageView.setImageDrawable(null)
            }
            holder.nameTextView.text = itemData.getUserName()
            // Three states: locked (disabled icon plus a note naming the role stored in
            // isBystand), selected with the other role, or unselected.
            if (itemData.isSelect && itemData.isBystand ==isAddFormalStu ) {
                holder.noteTextView.beVisible()
                if (itemData.isBystand) {
                    holder.noteTextView.text = "已添加为旁听学生"
                } else {
                    holder.noteTextView.text = "已添加为正式学生"
                }
                holder.checkImageView.setImageResource(R.drawable.radio_disable_select)

            } else if (itemData.isSelect && itemData.isBystand != isAddFormalStu){
                holder.noteTextView.beGone()
                holder.checkImageView.setImageResource(R.drawable.radio_selected)
            } else {
                holder.noteTextView.beGone()
                holder.checkImageView.setImageResource(R.drawable.radio_unselected)
            }

            // A header shows only on the first row of each pinYinFirst group, found by comparing
            // with the previous row.
            if (position == 0) {
                holder.pinYinTextView.beVisible()
            } else {
                val formerItemData = getItemData(position - 1) as ContactBean
                if (itemData.pinYinFirst == formerItemData.pinYinFirst) {
                    holder.pinYinTextView.beGone()
                } else {
                    holder.pinYinTextView.beVisible()
                }
            }

            // pinYinFirst must be non-empty, since first() throws on an empty string.
            holder.pinYinTextView.text = itemData.pinYinFirst.first().toString()
        }
    }
    private fun checkItem(checkImageView:ImageView, isSelect: Boolean) {
        if (isSelect) {
            checkImageView.setImageResource(R.drawable.radio_selected)
        } else {
            checkImageView.setImageResource(R.drawable.radio_unselected)
        }
    }
}
