/*
 * Binds each ParticipantBean in the list to a row that shows an avatar, an online or offline
 * label, a name line with an optional second name, and an optional phone number. The panel sets
 * mIsShowPhone through isShowPhone, and onBindVH reads it on every bind, so a change only reaches
 * rows bound after it. Each MyViewHolder looks up its views once in init, and onBindVH then fills
 * them for whichever item the holder is showing.
 */
package com.dalvator.teacher.modules.live.panels.bystanders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ParticipantBean

class SCLiveBystanderAdaptor(list: List<Any>?, context: Context): BaseAdapter(list, context)  {
    /**
     * Starts false, so phone numbers stay hidden until the panel turns them on.
     */
    private var mIsShowPhone:Boolean = false
    inner class MyViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView){
        lateinit var userIconImageView: ImageView
        lateinit var userStateTextView: TextView
        lateinit var  remarkNameTextView:TextView
        lateinit var nickNameTextView:TextView
        lateinit var userPhoneTextView:TextView
        init {
            // Some ids resolve from com.dalvator.wuyiteacher.R and others from this module's R;
            // each must match a view in the inflated row layout.
            userIconImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userIconImageView)
            userStateTextView = rootView.findViewById(R.id.userStateTextView)
            remarkNameTextView = rootView.findViewById(R.id.remarkNameTextView)
            nickNameTextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.nickNameTextView)
            userPhoneTextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.userPhoneTextView)
        }
    }


    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_live_class_bystander_user, parent, false)
        return MyViewHolder(itemView)
    }

    fun isShowPhone(isShowPhone: Boolean = false){
        mIsShowPhone = isShowPhone
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder){
            // Every list entry must be a ParticipantBean, since the cast throws for any other
            // type.
            val item = getItemData(position) as ParticipantBean
            holder.userIconImageView.loadUserIcon(item?.userBriefInfo?.imageFileAddr)
            // mClassJoinedInData chooses both the label text and its background, so the two always
            // change together.
            if (item.mClassJoinedInData){
                holder.userStateTextView.text = "在线"
                holder.userStateTextView.setBackgroundResource(R.drawable.bg_live_class_user_state_online)
            }else{
                holder.userStateTextView.text = "离线"
                holder.userStateTextView.setBackgroundResource(R.drawable.bg_live_class_user_state_offline)
            }
            // With no remark name, the first line falls back to getUserRemarkName() and the second
            // line is hidden. With a remark such as "A" and a user name "B", the row shows "A"
            // with "B" beneath it.
            if (item?.remarkName.isNullOrEmpty()){
                holder.remarkNameTextView.text = item?.getUserRemarkName()
                // Each branch sets visibility explicitly because holders are recycled; otherwise a
                // row could keep a nickname left visible by an earlier item.
                holder.nickNameTextView.beGone()
            }else{
                holder.remarkNameTextView.text = item?.remarkName
                if (item.userBriefInfo?.userName.isNullOrEmpty()){
                    holder.nickNameTextView.beGone()
                }else{
                    holder.nickNameTextView.beVisible()
                    holder.nickNameTextView .text = item?.userBriefInfo?.userName ?: ""
                }
            }
            // The phone shows only when the number is non-empty and mIsShowPhone is true. The two
            // other branches hide it so a recycled row never keeps an earlier item's number.
            if (item?.userBriefInfo?.userPhone.isNullOrEmpty()){
                holder.userPhoneTextView.beGone()
            }else if (mIsShowPhone){
                holder.userPhoneTextView.beVisible()
                holder.userPhoneTextView.text = item?.userBriefInfo?.userPhone ?: ""
            }else{
                holder.userPhoneTextView.beGone()
            }
        }
    }
}
