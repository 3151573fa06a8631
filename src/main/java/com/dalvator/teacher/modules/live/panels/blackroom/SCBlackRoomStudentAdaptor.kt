/*
 * Binds black-room participants to list rows showing an avatar, names and, when allowed, a phone
 * number. Each row's remove button goes to the base adapter's child-click handler along with that
 * row's ParticipantBean. The phone setting is adapter-wide state that is read at bind time, so
 * callers set it before supplying data.
 */
package com.dalvator.teacher.modules.live.panels.blackroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean

class SCBlackRoomStudentAdaptor(list: List<Any>?,context: Context) : BaseAdapter(list,context){

    /**
     * Read only in onBindVH. While it is false, every phone number is hidden.
     */
    private var mIsShowPhone = false

    /**
     * Calling with no argument turns phone display off.
     */
    fun isShowPhone(isShowPhone:Boolean = false){
        mIsShowPhone = isShowPhone
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return SCViewItemView(LayoutInflater.from(context)
                .inflate(R.layout.item_live_class_black_room_student, parent, false))
    }

    /**
     * Every branch sets each optional view's visibility explicitly, because reused holders would
     * otherwise keep an earlier row's state. Items must be ParticipantBean, or the cast throws.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val mHolder = holder as SCViewItemView
        val mData = getItemData(position) as ParticipantBean
        mHolder.userIconImageView.loadUserIcon(mData.userBriefInfo?.imageFileAddr)
        // Without a remark name, the text from getUserRemarkName fills the main line and the
        // nickname line is hidden. With a remark name, the nickname line appears only when the
        // user name is non-empty.
        if (mData.remarkName.isNullOrEmpty()) {
            mHolder.remarkNameTextView.text = mData.getUserRemarkName()
            mHolder.nickNameTextView.beGone()
        } else {
            mHolder.remarkNameTextView.text = mData.remarkName
            if (mData.userBriefInfo?.userName.isNullOrEmpty()) {
                mHolder.nickNameTextView.beGone()
            } else {
                mHolder.nickNameTextView.beVisible()
                mHolder.nickNameTextView.text = mData.userBriefInfo?.userName ?: ""
            }
        }

        // The phone appears only when a non-empty phone exists and mIsShowPhone is true; either
        // failing condition hides it.
        if (mData.userBriefInfo?.userPhone.isNullOrEmpty()){
            mHolder.userPhoneTextView.beGone()
        }else{
            if (mIsShowPhone){
                mHolder.userPhoneTextView.beVisible()
                mHolder.userPhoneTextView.text = mData.userBriefInfo?.userPhone ?: ""
            }else{
                mHolder.userPhoneTextView.beGone()
            }
        }

        // The callback is replaced on each bind so that it captures the current row's bean. When
        // no handler is set, the ?. skips the call.
        mHolder.removeBlackRoomTextView.setNoDoubleClickCallback {
            mItemChildClickHandler?.invoke(mHolder.removeBlackRoomTextView,mData)
        }
    }

    /**
     * Finds the row views once per holder, so later binds reuse these references.
     */
    inner class SCViewItemView(val rootView: View) : RecyclerView.ViewHolder(rootView){
        var userIconImageView: ImageView = rootView.findViewById(R.id.userIconImageView)
        var userInfoContainer: LinearLayout = rootView.findViewById(R.id.userInfoContainer)
        var remarkNameTextView: TextView = rootView.findViewById(R.id.remarkNameTextView)
        var nickNameTextView: TextView = rootView.findViewById(R.id.nickNameTextView)
        var userPhoneTextView: TextView = rootView.findViewById(R.id.userPhoneTextView)
        var removeBlackRoomTextView: TextView = rootView.findViewById(R.id.removeBlackRoomTextView)
    }
}
