/*
 * Shows course folders in a RecyclerView, one row per CourseMaterialFolderBean. onCreateVH
 * inflates the row into a FolderViewHolder. onBindVH fills the row's two text views from the bean
 * at that position and sends row clicks to the base adapter's item click handler with that bean.
 */
package com.dalvator.teacher.modules.material.coursefolder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.CourseMaterialFolderBean

class CourseMaterialFolderAdapter(list: List<CourseMaterialFolderBean>, context: Context) :
    BaseAdapter(list, context) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return FolderViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_material_course_folder,
                parent,
                false
            )
        )
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // 设置数据
        if (holder is FolderViewHolder) {
            // The cast is unchecked, so any other item type in the list throws a
            // ClassCastException here.
            val bean = getItemData(position) as CourseMaterialFolderBean
            holder.rootView.setNoDoubleClickCallback {
                // With no handler set, a tap does nothing.
                mItemClickHandler?.invoke(bean)
            }
            holder.folderName.text = bean.courseContent
            holder.descriptionTV.text = bean.courseTime

        }

    }

    inner class FolderViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val folderName: TextView = rootView.findViewById(R.id.folderName)
        val descriptionTV: TextView = itemView.findViewById(com.dalvator.wuyiteacher.R.id.descriptionTV)
    }
}
