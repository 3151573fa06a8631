/*
 * Renders filter options as selectable text items from StudentFilterBean entries. Each bind copies
 * mText and mIsSelected onto the TextView, so the view's selected state follows the bean. A tap
 * passes the bean to mItemClickHandler, which must update mIsSelected itself and refresh.
 */
package com.dalvator.teacher.modules.coach.course.create

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

class StudentFilterAdapter(mDatas: MutableList<out Any>, context: Context) : BaseAdapter(mDatas,context) {

    private var mItemHeight: Int = 0

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.view_filter_item, parent, false)
       return StudentViewHolder(itemView)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateVH creates only StudentViewHolder, so this cast holds.
        with(holder as StudentViewHolder) {
           // The constructor accepts MutableList<out Any>, so any item that is not a
           // StudentFilterBean makes this cast throw.
           val data=getItemData(position) as StudentFilterBean
            itemTextView.text=data.mText
            itemTextView.isSelected=data.mIsSelected
            itemTextView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(data)
            }

        }
    }

    inner class StudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var itemTextView = rootView.findViewById<TextView>(R.id.itemTextView)
    }

}
