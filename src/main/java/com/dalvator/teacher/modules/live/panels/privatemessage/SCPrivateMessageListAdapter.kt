/*
 * Shows a mixed list in which plain String items are preset quick replies and SCInClassMessage
 * items are chat messages, giving each its own row layout. getAdapterItemViewType picks the view
 * type from the item's runtime class, onCreateVH inflates the layout for that type, and onBindVH
 * switches on the holder class and casts the item to match. Tapping a String row passes its text
 * to mItemClickHandler. Message rows are colored by whether the sender is the logged-in user.
 */
package com.dalvator.teacher.modules.live.panels.privatemessage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage

/**
 *
 * @description 私信弹框adapter
 *
 */
class SCPrivateMessageListAdapter(list: List<Any>?, context: Context) :
    BaseAdapter(list, context) {

    companion object {
        // 默认消息
        const val VIEW_TYPE_DEFAULT_MESSAGE = 2
        // 私信消息
        const val VIEW_TYPE_PRIVATE_MESSAGE = 1

    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        // Any type other than VIEW_TYPE_PRIVATE_MESSAGE, including VIEW_TYPE_DEFAULT_MESSAGE,
        // falls back to the default layout.
        if (viewType != VIEW_TYPE_PRIVATE_MESSAGE) {
            return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_class_default_message, parent, false))
        } else {
            return PrivateMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_class_private_message, parent, false))
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                // This cast holds only because getAdapterItemViewType maps String items to the
                // default type, which is the type that produces this holder.
                val data = getItemData(position) as String
                holder.messageTextView.text = data
                // The handler receives the row's own text, so a listener can send it as is.
                holder.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(data)
                }
            }
            is PrivateMessageViewHolder -> {
                val data = getItemData(position) as SCInClassMessage
                // Messages sent by the logged-in user are blue and all others black; the color is
                // set on both branches so a recycled row never keeps a stale color.
                if (data.mFromUserID == LoginManager.getUserId().toLong()) {
                    holder.messageTextView.setTextColor(context.getColorExt(R.color.blue_3a78e6))
                } else {
                    holder.messageTextView.setTextColor(context.getColorExt(R.color.color_black1))
                }

                holder.messageTextView.text = data.mMessageBody
                // The sender name gets a trailing colon, for example "Tom" becomes "Tom:".
                holder.userNameTextView.text = data.mFromUserName + ":"
                holder.timeTextView.text = TimeUtils.longTimeToString(data.mReceivingTimeStamp)
            }
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        val data = getItemData(position)
        // For example, "Hello" maps to 2 and an SCInClassMessage maps to 1; any other non-String
        // item also maps to 1 and then fails the cast in onBindVH.
        return if (data is String) {
            VIEW_TYPE_DEFAULT_MESSAGE
        } else {
            VIEW_TYPE_PRIVATE_MESSAGE
        }
    }



    /**
     * Holds a preset quick-reply row, and rootView serves as its whole-row click target.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rootView: View = view

        var messageTextView: TextView = view.findViewById(com.dalvator.wuyiteacher.R.id.messageTextView)
    }

    /**
     * 私信消息ViewHolder
     */
    inner class PrivateMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val rootView: View = view

        var userNameTextView: TextView = view.findViewById(com.dalvator.wuyiteacher.R.id.userNameTextView)
        var messageTextView: TextView = view.findViewById(com.dalvator.wuyiteacher.R.id.messageTextView)

        var timeTextView: TextView = view.findViewById(com.dalvator.wuyiteacher.R.id.timeTextView)

    }

}
