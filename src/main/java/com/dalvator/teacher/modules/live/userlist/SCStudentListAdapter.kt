/*
 * Renders a live-class user list that mixes participant rows with "look more" rows, choosing each
 * row's layout from the runtime type of its item. getAdapterItemViewType gives each position a
 * type, onCreateVH inflates the matching layout, and onBindVH fills the row from the item plus
 * three adapter-wide flags. Every row reads those flags (desktop colors, name-only mode, phone
 * display), so changing one needs a full rebind. updateState and onlyShowName trigger that rebind
 * themselves, while isShowPhone only affects rows bound afterwards. Row clicks are passed to the
 * inherited mItemChildClickHandler with the clicked view and the item.
 */
package com.dalvator.teacher.modules.live.userlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean
import com.dalvator.teacher.utils.ImageUtils

/**
 * The list holds ParticipantBean items and other entries, normally strings, that become look-more
 * rows.
 */
class SCStudentListAdapter(list: List<Any>?, context: Context) : BaseAdapter(list, context) {

    /**
     * When true, every text in both row kinds is colored white instead of the dark or grey
     * resources.
     */
    private var mIsOnDesktop = false
    /**
     * Starts true, so until onlyShowName(false) is called, participant rows show only the name
     * text and hide the icon, state, info and blackroom views.
     */
    private var mIsOnlyShowName = true;

    /**
     * Has an effect only for participants whose phone is non-null and non-empty.
     */
    private var mIsShowPhone = false

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their phone visibility
     * until they are bound again.
     */
    fun isShowPhone(mIsShowPhone: Boolean) {
        this.mIsShowPhone = mIsShowPhone
    }

    /**
     * Any view type other than TYPE_USER_ITEM gets the look-more layout.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return if (viewType == TYPE_USER_ITEM) {
            MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_live_class_user_list, parent, false))
        } else {
            LookMoreViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_live_class_user_list_look_more, parent, false)
            )
        }
    }

    /**
     * Always rebinds every row, even when the value is unchanged.
     */
    fun updateState(isOnDesktop: Boolean) {
        mIsOnDesktop = isOnDesktop
        notifyDataSetChanged()
    }

    fun onlyShowName(isOnlyShowName: Boolean) {
        // An unchanged value returns early and skips the full rebind.
        if (mIsOnlyShowName == isOnlyShowName) return
        mIsOnlyShowName = isOnlyShowName
        notifyDataSetChanged()
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            // The cast relies on getAdapterItemViewType having given this position TYPE_USER_ITEM,
            // which happens only for a ParticipantBean.
            val bean: ParticipantBean = getItemData(position) as ParticipantBean
            holder.userIconImageView.setImageResource(ImageUtils.getRandomUserDefaultImage())
            // For a joined participant the checks run in order and the last match wins, so with
            // both mSelectedToVideoRoom and mPickedForTalk true the row ends with the on-stage
            // text and background. A participant who has not joined shows offline whatever those
            // flags say.
            if (bean.mClassJoinedInData) {
                holder.userStateTextView.text = "在线"
                holder.userStateTextView.setBackgroundResource(R.drawable.bg_live_class_user_state_online)
                if (bean.mSelectedToVideoRoom) {
                    holder.userStateTextView.text = "互动中"
                    holder.userStateTextView.setBackgroundResource(R.drawable.bg_live_class_user_state_in_video_room)
                }
                if (bean.mPickedForTalk) {
                    holder.userStateTextView.text = "讲台上"
                    holder.userStateTextView.setBackgroundResource(R.drawable.bg_live_class_user_state_on_stage)
                }
            } else {
                holder.userStateTextView.text = "离线"
                holder.userStateTextView.setBackgroundResource(R.drawable.bg_live_class_user_state_offline)
            }
            holder.remarkNameTextView.text = bean.getUserRemarkName()

            val phone = bean.userBriefInfo?.userPhone
            // Every branch sets visibility explicitly, because a recycled holder keeps the
            // previous row's state. The phone appears only when it is non-empty and mIsShowPhone
            // is true.
            if (phone.isNullOrEmpty()) {
                holder.userPhoneTextView.beGone()
            } else {
                if (mIsShowPhone) {
                    holder.userPhoneTextView.beVisible()
                    holder.userPhoneTextView.text = phone
                } else {
                    holder.userPhoneTextView.beGone()
                }
            }

            // On desktop all three texts are white. Otherwise the phone alone uses the grey color.
            if (mIsOnDesktop) {
                holder.remarkNameTextView.setTextColorRes(R.color.white)
                holder.userPhoneTextView.setTextColorRes(R.color.white)
                holder.onlyShowNameTextView.setTextColorRes(R.color.white)
            } else {
                holder.remarkNameTextView.setTextColorRes(R.color.color_black1)
                holder.userPhoneTextView.setTextColorRes(R.color.color_text_999999)
                holder.onlyShowNameTextView.setTextColorRes(R.color.color_black1)
            }

            holder.onlyShowNameTextView.text = bean.getUserRemarkName()
            // Name-only mode hides the blackroom icon even when mInsideBlackroom is true.
            if (mIsOnlyShowName) {
                holder.onlyShowNameTextView.beVisible()
                holder.userInfoContainer.beGone()
                holder.userStateTextView.beGone()
                holder.userIconImageView.beGone()
                holder.blackRoomStateImageView.beGone()
            } else {
                holder.onlyShowNameTextView.beGone()
                holder.userInfoContainer.beVisible()
                holder.userIconImageView.beVisible()
                holder.userStateTextView.beVisible()
                if (bean.mInsideBlackroom) {
                    holder.blackRoomStateImageView.beVisible()
                } else {
                    holder.blackRoomStateImageView.beGone()
                }
            }

            // The callback is set again on every bind, so it captures this row's bean rather than
            // the bean that a recycled holder showed earlier.
            holder.mItemView.setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(holder.mItemView, bean)
            }
        } else if (holder is LookMoreViewHolder) {
            // The value is null when the item is not a String. The text is then cleared, and a
            // click passes an empty string.
            val str = getItemData(position) as? String
            holder.lookMoreUserView.text = str

            if (mIsOnDesktop) {
                holder.lookMoreUserView.setTextColorRes(R.color.white)
            } else {
                holder.lookMoreUserView.setTextColorRes(R.color.color_black2)
            }

            holder.lookMoreUserView.setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(holder.lookMoreUserView, str ?: "")
            }
        }
    }

    override fun getAdapterItemViewType(position: Int): Int {
        // Any item that is not a ParticipantBean, including null, becomes a look-more row.
        return if (getItemData(position) is ParticipantBean) {
            TYPE_USER_ITEM
        } else {
            TYPE_LOOK_MORE_USER
        }
    }

    /**
     * The views are looked up once, when the holder is created, and are reused on every later
     * bind.
     */
    inner class MyViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var userIconImageView: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userIconImageView)
        var userStateTextView: TextView = rootView.findViewById(R.id.userStateTextView)
        var blackRoomStateImageView: ImageView = rootView.findViewById(R.id.blackRoomStateImageView)
        var userInfoContainer: LinearLayout = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userInfoContainer)
        var remarkNameTextView: TextView = rootView.findViewById(R.id.remarkNameTextView)
        var userPhoneTextView: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userPhoneTextView)
        var onlyShowNameTextView: TextView = rootView.findViewById(R.id.onlyShowNameTextView)
        var mItemView: RelativeLayout = rootView.findViewById(R.id.itemView)


    }

    inner class LookMoreViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var lookMoreUserView: TextView = rootView.findViewById(R.id.lookMoreUserView)
    }

    companion object {
        /**
         * The two values only need to differ. getAdapterItemViewType produces them and onCreateVH
         * reads them.
         */
        const val TYPE_USER_ITEM = 1
        const val TYPE_LOOK_MORE_USER = 2
    }
}
