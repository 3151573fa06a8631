/*
 * A RecyclerView adapter that shows each SCInClassMessage as a "sender: body" row and colours the
 * row by its author and by desktop mode. The layout calls updateState to change mIsOnDesktop,
 * which rebinds every row. Each bind installs a fresh row click that passes the view and its
 * message to mItemChildClickHandler.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage

class SCPublicMessageListAdapter(
    list: List<Any>?,
    context: Context
) :
    BaseAdapter(list, context) {

    /**
     * Set only by updateState and read during each bind.
     */
    private var mIsOnDesktop = false

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return PublicMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_class_public_message,parent,false))
    }


    fun updateState(isOnDesktop: Boolean) {
        mIsOnDesktop = isOnDesktop
        notifyDataSetChanged()
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is PublicMessageViewHolder -> {
                // Every data item must be an SCInClassMessage; any other type throws
                // ClassCastException here.
                val data = getItemData(position) as SCInClassMessage
                holder.messageTextView.text = data.mFromUserName + ": " + data.mMessageBody
                holder.rootView.setNoDoubleClickCallback {
                    mItemChildClickHandler?.invoke(it,data)
                }
                if (mIsOnDesktop) {
                    // The sender ID is compared as a string with LoginManager.getUserId(). The
                    // user's own messages get c_70A4FF in both modes, and other messages get white
                    // on desktop or color_text_666666 otherwise. For example, an ID of 42 against
                    // a user ID of "42" is coloured c_70A4FF.
                    if (data.mFromUserID.toString() == LoginManager.getUserId()) {
                        holder.messageTextView.setTextColorRes(R.color.c_70A4FF)
                    } else {
                        holder.messageTextView.setTextColorRes(R.color.white)
                    }
                } else {
                    if (data.mFromUserID.toString() == LoginManager.getUserId()){
                        holder.messageTextView.setTextColorRes(R.color.c_70A4FF)
                    } else {
                        holder.messageTextView.setTextColorRes(R.color.color_text_666666)

                    }
                }
            }
        }
    }


    inner class PublicMessageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var messageTextView : TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.messageTextView)
    }
}
