/*
 * Shows a mixed list of withdrawal records, using one row layout for each of four data classes:
 * date titles, an empty-today message, a totals block and single transactions. getItemViewTypes
 * maps each item's runtime class to a view type constant. onCreateVH inflates the matching layout
 * and wraps it in a holder. onBindVH picks the data class from the holder's class and fills its
 * text views. The list and context are handed to BaseAdapter, which supplies getItemData and the
 * create and bind hooks.
 */
package com.dalvator.teacher.modules.mine.invite

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.bean.WithdrawTimeTitle
import com.dalvator.teacher.modules.mine.bean.WithdrawTodayEmpty
import com.dalvator.teacher.modules.mine.bean.WithdrawTotalAmount
import com.dalvator.teacher.modules.mine.bean.WithdrawTransaction

class WithdrawDetailAdapter(list: MutableList<*>?, context: Context) : BaseAdapter(list, context) {

    /**
     * These values link getItemViewTypes to onCreateVH, so each must stay distinct, and a new row
     * kind needs a constant, a branch in both methods and a bind case.
     */
    companion object {
        const val VIEW_TYPE_TITLE = 1
        const val VIEW_TYPE_TODAY_EMPTY = 2
        const val VIEW_TYPE_TOTAL_AMOUNT = 3
        const val VIEW_TYPE_TRANSACTION = 4
    }

    /**
     * The inflated view is not attached to parent at once (false), so the RecyclerView can add it
     * when the row is laid out.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        when (viewType) {
            VIEW_TYPE_TITLE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_withdraw_title, parent, false)
                return TitleViewHolder(view)
            }

            VIEW_TYPE_TODAY_EMPTY -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_today_no_data, parent, false)
                return TodayNoDataViewHolder(view)
            }

            VIEW_TYPE_TOTAL_AMOUNT -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_withdraw_total_amount, parent, false)
                return WithdrawTotalAmountViewHolder(view)
            }

            VIEW_TYPE_TRANSACTION -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_withdraw_item_detail, parent, false)
                return WithdrawItemAmountViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_withdraw_title, parent, false)
                return TitleViewHolder(view)
            }
        }
    }

    /**
     * Each cast below assumes the item at this position is the class that chose this holder's view
     * type in getItemViewTypes. An item of another class would fail the cast.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleViewHolder) {
            val data = getItemData(position) as WithdrawTimeTitle
            holder.titleTime.text = data.date
        } else if (holder is TodayNoDataViewHolder) {
            val data = getItemData(position) as WithdrawTodayEmpty
            holder.emptyTextView.text = data.empty_msg
        } else if (holder is WithdrawTotalAmountViewHolder) {
            val data = getItemData(position) as WithdrawTotalAmount
            holder.awardAmountValueTextView.text = data.award_amount_msg
            holder.awardCountValueTextView.text = data.award_times_msg
            holder.withdrawValueTextView.text = data.withdraw_times_msg
            holder.withdrawAmountValueTextView.text = data.withdraw_amount_msg
        } else if (holder is WithdrawItemAmountViewHolder) {
            val data = getItemData(position) as WithdrawTransaction
            holder.titleTextView.text = data.title
            holder.timeTextView.text = data.time_msg
            holder.amountTextView.text = data.amount_msg
            // Both branches set a colour because holders are reused. Without the else branch, a
            // row that last showed a withdrawal would keep the black colour when rebound to an
            // earlier non-withdrawal item.
            if (data.isWithdraw()) {
                holder.amountTextView.setTextColorRes(R.color.black)
            } else {
                holder.amountTextView.setTextColorRes(R.color.color_red)
            }

        }
    }

    /**
     * The type comes from the item's class, not its position. So a list of [title, transaction,
     * transaction] gives the types 1, 4, 4.
     */
    override fun getItemViewTypes(position: Int): Int {
        return when (getItemData(position)) {
            is WithdrawTimeTitle -> {
                VIEW_TYPE_TITLE
            }

            is WithdrawTodayEmpty -> {
                VIEW_TYPE_TODAY_EMPTY
            }

            is WithdrawTotalAmount -> {
                VIEW_TYPE_TOTAL_AMOUNT
            }

            is WithdrawTransaction -> {
                VIEW_TYPE_TRANSACTION
            }

            else -> {
                super.getItemViewTypes(position)
            }
        }
    }

    /**
     * This holder and the next look up some view ids from com.dalvator.wuyiteacher.R instead of
     * this module's R.
     */
    inner class TodayNoDataViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var emptyTextView:TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.emptyTextView)
    }

    /**
     * Each holder finds its views once, when it is made, so binding only sets text and colour.
     */
    inner class WithdrawItemAmountViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleTextView:TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTextView)
        var timeTextView:TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTextView)
        var amountTextView:TextView = rootView.findViewById(R.id.amountTextView)
    }

    inner class TitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleTime: TextView

        init {
            titleTime = rootView.findViewById(R.id.titleTime)
        }
    }

    /**
     * The four fields are read only by the totals branch of onBindVH, one message field each.
     */
    inner class WithdrawTotalAmountViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var awardCountValueTextView: TextView
        var withdrawValueTextView: TextView
        var awardAmountValueTextView: TextView
        var withdrawAmountValueTextView: TextView

        init {
            awardCountValueTextView = rootView.findViewById(R.id.awardCountValueTextView)
            withdrawValueTextView = rootView.findViewById(R.id.withdrawValueTextView)
            awardAmountValueTextView = rootView.findViewById(R.id.awardAmountValueTextView)
            withdrawAmountValueTextView = rootView.findViewById(R.id.withdrawAmountValueTextView)
        }


    }

}
