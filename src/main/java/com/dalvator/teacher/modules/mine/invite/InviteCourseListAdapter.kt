/*
 * Binds invitation course transactions to rows of a header-capable list adapter. Every view type
 * is inflated from the same item layout. Binding looks up the row's data by position and hands it
 * to the holder, which fills in course name, time and a plus-signed formatted amount.
 */
package com.dalvator.teacher.modules.mine.invite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseHeadersAdapter
import com.dalvator.teacher.modules.mine.bean.TransactionsBean
import kotlinx.android.synthetic.main.item_invite_course_list.view.*

class InviteCourseListAdapter : BaseHeadersAdapter<TransactionsBean> {

    constructor(list: List<TransactionsBean>?, context: Context) : super(list, context) {
    }

    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_invite_course_list, parent, false)
        return InviteViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder?, position: Int) {
        // Holders of another type are skipped by the safe cast, and data that is not a
        // TransactionsBean arrives at setData as null.
        val holder = holder as? InviteViewHolder
        holder?.let {
            val data = getItemData(position)
            holder.setData(data as? TransactionsBean)
        }
    }

    class InviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 数据填充
         */
        fun setData(transaction:TransactionsBean?){
            // With null data the row keeps whatever text its views already held.
            if (transaction != null)
            {
                itemView.courseNameTextView.text = transaction.course_content
                itemView.timeTextView.text = transaction.course_time
                // The amount is converted with toInt before formatting and is shown with a leading
                // plus sign.
                itemView.invitePriceTextView.text = "+"+MoneyFormatUtils.moneyFormat(transaction.amount.toInt())
            }
        }
    }

}
