/*
 * Shows a list of course cover images, each with a selection checkbox. Every item is bound from a
 * CoverBeanData. Tapping a cover passes that item to the adapter's click handler and marks its
 * checkbox as selected.
 */
package com.dalvator.teacher.modules.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R

internal class CourseCoverAdapter(list: List<Any>, context: Context) :
    BaseAdapter(list, context) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_cover_item, parent, false)
        return StudentViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        holder as StudentViewHolder
        // Every list item must be a CoverBeanData, or this cast throws ClassCastException.
        holder.setViewData(getItemData(position) as CoverBeanData)
    }

    inner class StudentViewHolder constructor(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var coverIV = rootView.findViewById<ImageView>(R.id.coverIV)
        var checkbox = rootView.findViewById<ImageView>(R.id.checkbox)

        fun setViewData(beanData: CoverBeanData) {
            coverIV.loadFromUrl(beanData.imgRes)
            checkbox.isSelected = beanData.isSelected

            // Only the view is marked selected and beanData.isSelected is left unchanged, so a
            // rebind shows the data's flag again. Other items' checkboxes are not cleared here.
            coverIV.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(beanData)
                checkbox.isSelected = true
            }
        }
    }

}
