/*
 * Binds ContactBean rows for a user selection panel, filling avatar, name, phone and course text
 * and setting a check-state image and an optional note from UserSelectPanelManager. Per-row state
 * comes from each bean's isCanLocalSelect and isSelect. The adapter keeps one flag, set through
 * setAllItemIsSelected, that decides whether selected rows show the manager's select hint. That
 * flag is read only while binding, so rows bound earlier keep their old note until they are bound
 * again.
 */
package com.dalvator.teacher.modules.mine.addressbook.selectpanel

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
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean

/**
 * 老师端选人列表
 */
class StudentAddListAdapter(list: List<ContactBean>?, context: Context, val mSelectManager: UserSelectPanelManager)
    : BaseAdapter(list, context) {

    // 所有的item是不是被选中了
    private var mIsAllItemSelected = false

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return StudentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_user_select_panel_user_list, parent, false))
    }

    /**
     * A row that cannot be selected gets the disabled image and the dis-select note. A selectable,
     * selected row gets the selected image, and its note shows only when the all-selected flag is
     * true. A selectable, unselected row gets the unselected image with no note. Every path sets
     * the note's visibility and image because holders are recycled.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is StudentViewHolder) {
            // The cast expects every item to be a ContactBean; any other type throws
            // ClassCastException here.
            val bean = getItemData(position) as ContactBean
            setPinYinShow(position, holder, bean)
            holder.setData(bean)
            if (bean.isCanLocalSelect) {
                if (bean.isSelect) {
                    if (mIsAllItemSelected) {
                        beVisible(holder.noteTextView)
                        holder.noteTextView.text = mSelectManager.hintSelectNoteStr
                    } else {
                        beGone(holder.noteTextView)
                    }
                    holder.checkIV.setImageResource(R.drawable.radio_selected)
                } else {
                    beGone(holder.noteTextView)
                    holder.checkIV.setImageResource(R.drawable.radio_unselected)
                }
            } else {
                holder.checkIV.setImageResource(R.drawable.radio_disable_select)
                beVisible((holder.noteTextView))
                holder.noteTextView.text = mSelectManager.disSelectNoteStr
            }
        }
    }

    inner class StudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var pinYinTextView: TextView = rootView.findViewById(R.id.pinYinTextView)
        var headIV = rootView.findViewById<ImageView>(R.id.headIV)
        var nameTV = rootView.findViewById<TextView>(R.id.nameTV)
        var phoneTV = rootView.findViewById<TextView>(R.id.phoneTV)
        var courseCountInfoTV = rootView.findViewById<TextView>(R.id.courseCountInfoTV)
        var bottomBgDivider: View = rootView.findViewById(R.id.bottomBgDivider)
        var checkIV = rootView.findViewById<ImageView>(R.id.checkIV)
        var noteTextView: TextView = rootView.findViewById(R.id.noteTV)

        /**
         * These views start hidden when the holder is created, and binding in this class only
         * changes checkIV's image.
         */
        init {
            beGone(checkIV)
            beGone(bottomBgDivider)
        }

        /**
         * A null userBriefInfo makes the avatar URL and the name text null.
         */
        fun setData(bean: ParticipantBean) {
            headIV.loadFromUrl(bean.userBriefInfo?.imageFileAddr)
            nameTV.setText(bean.userBriefInfo?.userName)
            setCourseData(bean.userBriefInfo)
        }

        fun setData(bean: ContactBean) {
            headIV.loadFromUrl(bean.userImageUrl)
            nameTV.setText(bean.userName)
            phoneTV.setText(bean.mobilePhone)
            courseCountInfoTV.setText(bean.courseContent)
        }

        /**
         * A null info bean or a null courseScheduleInfo sets both texts to null.
         */
        private fun setCourseData(userInfoBean: UserBriefInfoBean?){
            phoneTV.setText(userInfoBean?.mobilePhone)
            courseCountInfoTV.setText(userInfoBean?.courseScheduleInfo?.lastCourseStr)
            userInfoBean?.courseScheduleInfo?.lastCourseScheduleInfo
        }

    }

    /**
     * Hides the pinyin header for every row, whatever the position or bean.
     */
    private fun setPinYinShow(position: Int, holder: StudentAddListAdapter.StudentViewHolder, bean: ContactBean) {
        beGone(holder.pinYinTextView)
    }

    private fun checkItem(checkImageView: ImageView,isSelect: Boolean) {
        if (isSelect){
            checkImageView.setImageResource(R.drawable.radio_selected)
        }else{
            checkImageView.setImageResource(R.drawable.radio_unselected)
        }
    }

    /**
     * 设置是不或者全部item选中
     */
    fun setAllItemIsSelected(isSelect : Boolean){
        // Changing the flag does not redraw rows that are already bound.
        mIsAllItemSelected = isSelect
    }
}
