/*
 * Shows a list that mixes title rows and applicant rows, choosing a layout from each item's
 * runtime class. getAdapterItemViewType maps an item to a view type, onCreateVH inflates the
 * matching layout and holder for that type, and onBindVH fills the holder. Clicks on the title's
 * allApply view and on each applicant's reject and agree icons go to mItemChildClickHandler.
 * Before each call the clicked view's tag is set to a companion constant, so the handler can tell
 * which action fired.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseApplicantBean
import com.dalvator.teacher.modules.coach.bean.CourseApplicantListTitleBean

class CourseApplyForInterAdapter(list: List<Any>, context: Context) : BaseAdapter(list, context) {

    /**
     * Items of any other class also map to VIEW_TYPE_CONTENT, so they get the applicant layout;
     * onBindVH then leaves such rows unfilled because its CourseApplicantBean check fails.
     */
    override fun getAdapterItemViewType(position: Int): Int {
        val item = data?.get(position)
        return when (item) {
            is CourseApplicantListTitleBean -> VIEW_TYPE_TITLE
            is CourseApplicantBean -> VIEW_TYPE_CONTENT
            else -> VIEW_TYPE_CONTENT
        }
    }

    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TITLE -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_title_of_course_applicant_list, parent, false)
                TitleViewHolder(contentView)
            }
            else -> {
                val contentView = LayoutInflater.from(context).inflate(R.layout.item_of_course_applay_for_inter, parent, false)
                StudentViewHolder(contentView)
            }
        }
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is worked out again from the item, and the casts below depend on onCreateVH
        // having built the holder class for that same type.
        when (getAdapterItemViewType(position)) {
            VIEW_TYPE_TITLE -> {
                val item = getItemData(position)
                if (item is CourseApplicantListTitleBean) {

                    val titleHolder = holder as TitleViewHolder
                    // The listener is set again on every bind, so a recycled holder reports the
                    // item it now shows and not one from an earlier position.
                    titleHolder.allApply.setNoDoubleClickCallback {
                        it.tag = CLICK_AGREE_ALL
                        mItemChildClickHandler?.invoke(it, item)
                    }

                    titleHolder.setData(item)
                }
            }
            else -> {
                val item = getItemData(position)
                if (item is CourseApplicantBean) {
                    val studentHolder = holder as StudentViewHolder
                    studentHolder.setData(item)
                }
            }
        }

    }

    inner class TitleViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleTV: TextView
        var allApply: TextView

        init {
            titleTV = rootView.findViewById(com.dalvator.wuyiteacher.R.id.titleTV)
            allApply = rootView.findViewById(R.id.allApply)
        }

        fun setData(bean: CourseApplicantListTitleBean) {
            titleTV.text = bean.titleText
        }
    }

    inner class StudentViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var headIV: ImageView
        var nameTV: TextView
        var nickNameTV: TextView
        var phoneTV: TextView
        var rejectIV: ImageView
        var agreeIV: ImageView

        init {
            headIV = rootView.findViewById(com.dalvator.wuyiteacher.R.id.headIV)
            nameTV = rootView.findViewById(com.dalvator.wuyiteacher.R.id.nameTV)
            nickNameTV = rootView.findViewById(R.id.nickNameTV)
            phoneTV = rootView.findViewById(R.id.phoneTV)
            rejectIV = rootView.findViewById(R.id.rejectIV)
            agreeIV = rootView.findViewById(R.id.agreeIV)
        }

        fun setData(bean: CourseApplicantBean) {
            headIV.loadFromUrl(bean.getUserImage())
            nameTV.text = bean.getUserName()
            nickNameTV.text = bean.userNickName
            phoneTV.text = bean.mobilePhone

            // As with the title row, the tag is written just before the handler runs, and the bean
            // is passed along with the view, so one handler can serve both row kinds.
            rejectIV.setNoDoubleClickCallback {
                it.tag = CHILD_CLICK_REJECT
                mItemChildClickHandler?.invoke(it, bean)
            }

            agreeIV.setNoDoubleClickCallback {
                it.tag = CHILD_CLICK_AGREE
                mItemChildClickHandler?.invoke(it, bean)
            }
        }
    }

    companion object {
        const val VIEW_TYPE_TITLE = 0

        const val VIEW_TYPE_CONTENT = 1

        /**
         * These tag values go together with the item type passed to the handler: 0 marks agree-all
         * on a title item, while 1 and 2 mark reject and agree on an applicant item.
         */
        const val CHILD_CLICK_REJECT = 1   //拒绝
        const val CHILD_CLICK_AGREE = 2   //同意

        const val CLICK_AGREE_ALL = 0   //同意全部
    }
}
