/*
 * Binds a mixed list of in-class chat messages, app prompts and student messages into a
 * RecyclerView, with one row layout for each kind of item. getAdapterItemViewType maps each item
 * to a view-type constant. onCreateVH inflates the layout and holder for that constant, and
 * onBindVH fills the holder by casting the item back to the class that chose it. Student messages
 * split into raise-hand and private rows by their messageType, and an item of any other class gets
 * a blank row that is never filled.
 */
package com.dalvator.teacher.modules.live.panels.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCInClassMessage
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The list holds items of unrelated classes, so it is typed as Any and each item's class is
 * checked at runtime.
 */
class SCMessageListAdapter(list: List<Any>?, context: Context) : BaseAdapter(list, context) {

    /**
     * View-type codes passed from getAdapterItemViewType to onCreateVH; they must stay distinct
     * because RecyclerView pools holders by this value.
     */
    companion object {
        const val VIEW_TYPE_PUBLIC_MESSAGE = 1
        const val VIEW_TYPE_APP_MESSAGE = 2
        const val VIEW_TYPE_STUDENT_MESSAGE_RAISE_HAND = 3
        const val MESSAGE_TYPE_EMPTY = 4
        const val VIEW_TYPE_STUDENT_MESSAGE_PRIVATE_MESSAGE = 5
    }

    /**
     * Any view type outside the four handled codes, including MESSAGE_TYPE_EMPTY, falls to the
     * else branch and gets an EmptyViewHolder.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_PUBLIC_MESSAGE -> {
                // Inflating against parent with attachToRoot false gives the row the parent's
                // layout params while leaving RecyclerView to attach it.
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_live_class_public_message, parent, false)
                PublicMessageViewHolder(itemView)
            }
            VIEW_TYPE_APP_MESSAGE -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_live_class_message_prompt_list, parent, false)
                AppMessageViewHolder(itemView)
            }
            VIEW_TYPE_STUDENT_MESSAGE_RAISE_HAND -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_live_class_message_raise_hand, parent, false)
                RaiseHandMessageViewHolder(itemView)
            }
            VIEW_TYPE_STUDENT_MESSAGE_PRIVATE_MESSAGE -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_live_class_message_private_message, parent, false)
                PrivateMessageViewHolder(itemView)
            }
            else -> {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_live_class_message_empty, parent, false)
                EmptyViewHolder(itemView)
            }
        }
    }

    /**
     * Each cast relies on getAdapterItemViewType having picked this holder for the item's class at
     * this position, so a list changed without notifying the adapter can throw ClassCastException
     * here; EmptyViewHolder matches no branch and is left as inflated.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AppMessageViewHolder -> {
                val data = getItemData(position) as SCMessageBean
                holder.messageTextView.text = data.message
                holder.timeTextView.text = data.time
            }

            is PublicMessageViewHolder -> {
                val data = getItemData(position) as SCInClassMessage
                holder.messageTextView.text = data.mMessageBody
                // The separator colon is added here in code, not taken from the data.
                holder.userNameTextView.text = data.mFromUserName + ":"
                holder.timeTextView.text = timeFormat(data.mReceivingTimeStamp)
            }

            is PrivateMessageViewHolder -> {
                val data = getItemData(position) as SCStudentMessage
                holder.messageTextView.text = "${data.userName} 发来一条私信"
                holder.timeTextView.text = timeFormat(data.messageTime)
                // The whole row is clickable and passes its SCStudentMessage to mItemClickHandler;
                // with no handler set, a click does nothing.
                holder.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(data)
                }
            }

            is RaiseHandMessageViewHolder -> {
                val data = getItemData(position) as SCStudentMessage
                holder.messageTextView.text = "${data.userName} 正在举手"
                holder.timeTextView.text = timeFormat(data.messageTime)
                holder.rootView.setNoDoubleClickCallback {
                    mItemClickHandler?.invoke(data)
                }

                // A raise-hand request older than 10 seconds is shown as expired
                if ((System.currentTimeMillis() - data.messageTime) > 10 * 1000) {
                    holder.messageTextView.setTextColorRes(R.color.color_text_999999)
                    holder.stateTextView.text = "已过期"
                    holder.raiseHandImageView.setImageResource(R.drawable.icon_message_raise_hand_past)
                } else {
                    holder.stateTextView.text = "查看"
                    holder.raiseHandImageView.setImageResource(R.drawable.icon_message_raise_hand_normal)
                    holder.messageTextView.setTextColorRes(R.color.color_text_ff6321)
                }
            }
        }
    }

    /**
     * messageType 4, which SCMessageManager names STUDENT_MESSAGE_TYPE_RAISE_HAND, gives a
     * raise-hand row, and every other value, such as 5, gives a private-message row. An item of
     * any other class, or a null item, maps to MESSAGE_TYPE_EMPTY.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        return when (val item = getItemData(position)) {
            is SCInClassMessage -> VIEW_TYPE_PUBLIC_MESSAGE
            is SCMessageBean -> VIEW_TYPE_APP_MESSAGE
            is SCStudentMessage -> if (item.messageType == 4) {
                VIEW_TYPE_STUDENT_MESSAGE_RAISE_HAND
            } else {
                VIEW_TYPE_STUDENT_MESSAGE_PRIVATE_MESSAGE
            }
            else -> MESSAGE_TYPE_EMPTY
        }
    }

    /**
     * Each holder looks up its views once at creation, so onBindVH only assigns values.
     */
    inner class PublicMessageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var userNameTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userNameTextView)
        var messageTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.messageTextView)
        var timeTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTextView)
    }

    inner class AppMessageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var messageTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.messageTextView)
        var timeTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTextView)
    }

    inner class RaiseHandMessageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var messageTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.messageTextView)
        var stateTextView: TextView = rootView.findViewById(R.id.stateTextView)
        var raiseHandImageView: ImageView = rootView.findViewById(R.id.raiseHandImageView)
        var timeTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTextView)
    }

    inner class PrivateMessageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var messageTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.messageTextView)
        var stateTextView: TextView = rootView.findViewById(R.id.stateTextView)
        var timeTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTextView)
    }

    /**
     * Keeps no view references because nothing is bound into the blank row.
     */
    inner class EmptyViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView)

    /**
     * Formats epoch milliseconds as 24-hour hour:minute in the default time zone and drops the
     * date, so a stamp at 14:05:59 local time gives "14:05"; a new formatter is built on every
     * call.
     */
    fun timeFormat(mTimeStamp: Long): String {
        return SimpleDateFormat("HH:mm").format(Date(mTimeStamp))
    }
}
