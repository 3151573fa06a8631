/*
 * Shows one EditTextBean as a row with its text and a gray or white background chosen by isGrayBg.
 * A delete button is visible only when canDelete is set. Tapping it hands the bean back through
 * handleDeleteItem.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.tool.qa.bean.EditTextBean

class EditTextViewHolder(
    val rootView: View,
    val mAdapter: BaseAdapter
) : RecyclerView.ViewHolder(rootView) {

    companion object {
        const val layoutId = R.layout.item_of_edit_text
    }

    private val editTextTV: TextView = rootView.findViewById(R.id.editTextTV)
    private val deleteBtn: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.deleteBtn)


    fun setViewData(bean: EditTextBean) {
        editTextTV.text = bean.text
        // Both branches set a color, so a recycled row never keeps the background of the item it
        // showed before.
        if (bean.isGrayBg) {
            rootView.setBackgroundColor(mAdapter.context.getColorExt(R.color.white_f8f8f8))
        } else {
            rootView.setBackgroundColor(mAdapter.context.getColorExt(R.color.white))
        }
        if (bean.canDelete) {
            deleteBtn.beVisible()
        } else {
            deleteBtn.beGone()
        }
        //删除按钮
        deleteBtn.setNoDoubleClickCallback {
            // If handleDeleteItem is null the tap does nothing. The bean itself is passed so the
            // owner can find and remove that item.
            bean.handleDeleteItem?.invoke(bean)
        }
    }

}
