/*
 * Binds course schedule beans to cards in a RecyclerView list. onCreateVH inflates the same card
 * layout for every view type, and onBindVH fills a card only when the item is a FeedCourseBean and
 * the holder is a CourseViewHolder, wiring its click to the shared item handler. Card width
 * depends on how many items the adapter holds.
 */
package com.dalvator.teacher.modules.teacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.adjustWidth
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.feed.FeedCourseBean

class TeacherHomeCourseListAdapter(
    list: List<Any>,
    context: Context
) : BaseAdapter(list, context) {

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return CourseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_of_teacher_home_course_list, parent, false))
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        when (itemData) {
            is FeedCourseBean -> {
                if (holder is CourseViewHolder) {
                    // Clicks pass the bound bean to mItemClickHandler; when no handler is set,
                    // nothing happens.
                    holder.rootView.setNoDoubleClickCallback { mItemClickHandler?.invoke(itemData) }
                    holder.setDetailInfor(itemData)

                    // A lone card spans the screen minus 15dp, e.g. on a 1080px screen where 15dp
                    // is 45px it gets 1035px; otherwise each card is 300dp wide.
                    if (itemCount == 1) {
                        val itemViewW = DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dp2px(context, 15f)
                        holder.itemViewLayout.adjustWidth(itemViewW)
                    } else {
                        holder.itemViewLayout.adjustWidth( DisplayUtils.dp2px(context, 300f))
                    }
                }
            }
        }
    }

    inner class CourseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleView: TextView = rootView.findViewById(R.id.courseTitleTV)
        var courseTimeTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseStartTimeTextView)
        var studentCountTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.studentCountTV)
        var coursePriceTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.coursePriceTV)
        val itemViewLayout: LinearLayout = rootView.findViewById(R.id.itemViewLayout)

        /**
         * Fills the four text views from the bean's formatted getters; the title getter needs the
         * adapter's context.
         */
        fun setDetailInfor(bean: FeedCourseBean) {
            titleView.text = bean.getDetailTitleStr(context)
            courseTimeTV.text = bean.getCourseTimeText()
            studentCountTV.text = bean.getStudentCountText()
            coursePriceTV.text = bean.getShowPrice()
        }
    }

}
