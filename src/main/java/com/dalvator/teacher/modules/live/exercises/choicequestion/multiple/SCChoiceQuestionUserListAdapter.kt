/*
 * Shows a numbered list of SCAnswerQuestionUserBean rows, each with a name and two tappable
 * labels. onCreateVH inflates the same row layout for every view type. onBindVH fills in the row
 * and sends a tap on either label to mItemChildClickHandler with the tapped view and the row's
 * bean. The handler therefore tells the two labels apart by the view it receives.
 */
package com.dalvator.teacher.modules.live.exercises.choicequestion.multiple

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.exercises.choicequestion.SCAnswerQuestionUserBean

class SCChoiceQuestionUserListAdapter(list: List<Any>?, context: Context) : BaseAdapter(list, context) {
    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return UserListViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_live_class_choice_question_user,parent,false))
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserListViewHolder){
            // The list is typed List<Any>, so each item must be an SCAnswerQuestionUserBean or
            // this cast throws.
            val item = getItemData(position) as SCAnswerQuestionUserBean
            with(holder){
                // The number shown is one-based, so position 0 displays "1".
                numberTextView.text = "${position + 1}"
                userNameTextView.text = item.userName
                // Listeners are set again on every bind, so a recycled holder reports its current
                // item; with no handler set, taps do nothing.
                onStageTextView.setNoDoubleClickCallback {
                    mItemChildClickHandler?.invoke(it,item)
                }
                onRewardTextView.setNoDoubleClickCallback {
                    mItemChildClickHandler?.invoke(it,item)
                }
            }
        }
    }

    inner class UserListViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var numberTextView: TextView = rootView.findViewById<TextView>(R.id.numberTextView)
        var userNameTextView: TextView = rootView.findViewById<TextView>(R.id.userNameTextView)
        var onStageTextView: TextView = rootView.findViewById<TextView>(R.id.onStageTextView)
        var onRewardTextView: TextView = rootView.findViewById<TextView>(R.id.onRewardTextView)
    }
}
