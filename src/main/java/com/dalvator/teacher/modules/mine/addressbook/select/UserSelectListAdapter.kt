/*
 * Shows a list of ContactBean rows in a RecyclerView so the user can pick people. Each row gets a
 * pinyin letter header, an avatar, a name and a radio image. Rows whose isCanLocalSelect is false
 * show a disabled radio and the note text from the UserSelectManager passed in. Other rows flip
 * bean.isSelect when tapped, redraw their radio through checkItem, and pass the bean to
 * mItemClickHandler. The adapter only changes the flag on the bean, so recording the choice in the
 * manager is left to whoever handles that click.
 */
package com.dalvator.teacher.modules.mine.addressbook.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * @Description : 选择列表
 *
 */
class UserSelectListAdapter(
    list: List<ContactBean>?,
    context: Context,
    val mSelectManager: UserSelectManager
) : BaseAdapter(list, context) {

    override fun onCreateVH(
        parent: ViewGroup,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_of_course_add_student_list, parent, false
        )
        return ViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ViewHolder) {
            return
        }
        // The cast assumes every item is a ContactBean; any other item type throws
        // ClassCastException here.
        val bean = getItemData(position) as ContactBean

        // The header is decided by comparing with the previous item, so the list must be sorted by
        // pinYinFirst for each letter to appear once.
        setPinYinShow(position, holder, bean)
        //默认图片
        holder.headImageView.loadUserIcon(bean.imageFileAddr)
        holder.nameTextView.text = bean.userName


        // Rows that cannot be selected show the manager's note and get an empty click callback,
        // so tapping them does nothing.
        if (!bean.isCanLocalSelect) {
            //是否可被选中
            holder.rootView.setNoDoubleClickCallback { }
            holder.checkImageView.setImageResource(R.drawable.radio_disable_select)
            holder.noteTextView.beVisible()
            // getDisSelectNoteStr reads a lateinit field, so setDisSelectList must have been
            // called on the manager before a disabled row is bound.
            holder.noteTextView.text = mSelectManager.getDisSelectNoteStr()
        } else {
            //是否已选中
            if (bean.isSelect) {
                // The note is hidden in both selectable branches because holders are reused, and a
                // row last bound as disabled would otherwise keep showing it.
                holder.noteTextView.beGone()
                holder.checkImageView.setImageResource(R.drawable.radio_selected)
            } else {
                holder.noteTextView.beGone()
                holder.checkImageView.setImageResource(R.drawable.radio_unselected)
            }
            // The callback is set again on every bind, so it captures this row's bean and holder.
            // It changes the bean itself, so a later rebind after scrolling shows the new state.
            holder.rootView.setNoDoubleClickCallback {
                //修改选择状态
                bean.isSelect = !bean.isSelect
                // Only the radio image is updated, with no adapter notify, so the row is not
                // rebound.
                checkItem(holder.checkImageView, bean.isSelect)
                mItemClickHandler?.invoke(bean)
            }
        }
    }

    /**
     * Example: items with pinYinFirst "A", "A", "B" show the header at positions 0 and 2, and hide
     * it at position 1.
     */
    private fun setPinYinShow(position: Int, holder: ViewHolder, bean: ContactBean) {
        if (position == 0) {
            holder.pinYinTextView.beVisible()
        } else {
            val bean1 = getItemData(position - 1) as ContactBean
            if (bean.pinYinFirst == bean1.pinYinFirst) {
                holder.pinYinTextView.beGone()
            } else {
                holder.pinYinTextView.beVisible()
            }
        }
        // pinYinFirst must be non-empty: first() throws on an empty string.
        holder.pinYinTextView.text = bean.pinYinFirst.first().toString()
    }

    /**
     * Uses the same two drawables as onBindVH, so a toggled row looks the same as a freshly bound
     * one.
     */
    private fun checkItem(
        checkImageView: ImageView,
        select: Boolean
    ) {
        if (select) {
            checkImageView.setImageResource(R.drawable.radio_selected)
        } else {
            checkImageView.setImageResource(R.drawable.radio_unselected)
        }
    }

    /**
     * 选择列表ViewHolder
     */
    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * Views are looked up once per holder and reused on each bind.
         */
        var headImageView: ImageView = rootView.findViewById(R.id.head_imageView)
        var nameTextView: TextView = rootView.findViewById(R.id.name_textView)
        var pinYinTextView: TextView = rootView.findViewById(R.id.pinYinTextView)
        var checkImageView: ImageView = rootView.findViewById(R.id.check_imageView)
        var noteTextView: TextView = rootView.findViewById(R.id.note_textView)
    }

}
