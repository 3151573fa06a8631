/*
 * Binds a list of invited users into rows through BaseHeadersAdapter. onCreateVH inflates the same
 * row layout and holder for every view type. onBindVH looks up the item for the position and hands
 * it to the holder, which fills in the avatar, name, phone, optional remark and amount.
 */
package com.dalvator.teacher.modules.mine.invite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseHeadersAdapter
import com.dalvator.teacher.modules.mine.bean.InviteUserBean

class InviteUserListAdapter(list: List<InviteUserBean>?, context: Context) :
    BaseHeadersAdapter<InviteUserBean>(list, context) {
    override fun onCreateVH(
        parent: ViewGroup?,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_invite_user, parent, false)
        return InviteViewHolder(view)
    }

    /**
     * If the holder is not an InviteViewHolder or the item is not an InviteUserBean, the row is
     * left unbound and keeps its previous content.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as? InviteViewHolder)?.setData(getItemData(position) as? InviteUserBean)
    }

    class InviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(inviteUserBean: InviteUserBean?) {
            inviteUserBean?.let {
                itemView.findViewById<ImageView>(R.id.inviteUserHeaderImage)
                    .loadUserCircleIcon(it.imageFileAddr, 25f)
                // The nickname is trimmed, and a null nickname shows as empty text.
                itemView.findViewById<TextView>(R.id.inviteUserNameText).text =
                    it.userNickName?.trim() ?: ""
                itemView.findViewById<TextView>(R.id.inviteUserPhoneText).text = it.mobilePhone
                val remarkTextView = itemView.findViewById<TextView>(R.id.inviteUserRemarkNameText)
                // Rows are recycled, so the remark view is made visible again explicitly, since an
                // earlier row may have hidden it.
                if (it.remarkName.isNullOrEmpty()) {
                    remarkTextView.beGone()
                } else {
                    remarkTextView.beVisible()
                    remarkTextView.text = it.remarkName
                }
                itemView.findViewById<TextView>(R.id.invitePriceTextView)
                    .text = MoneyFormatUtils.moneyFormat(it.amount).toString()
            }

        }
    }
}
