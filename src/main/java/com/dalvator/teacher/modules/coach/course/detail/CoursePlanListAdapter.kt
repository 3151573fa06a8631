/*
 * Binds an editable list of SchedulePlanNewBean to rows that show each lecture's name, ordinal and
 * time. Tapping the time row opens a schedule picker seeded from the bean, and tapping the name
 * row opens a text dialog. Both write the result straight into the bean and redraw the whole list.
 * Tapping delete only hands the bean and its position to mItemClickListener, so removal is up to
 * whoever set that listener.
 */
package com.dalvator.teacher.modules.coach.course.detail

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.TimeUtils
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.SelectScheduleTimeView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.SchedulePlanNewBean

class CoursePlanListAdapter(list: MutableList<SchedulePlanNewBean>?, val activity: Activity) :
    BaseAdapter(list, activity.applicationContext) {
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return ViewHolder(rootView = LayoutInflater.from(context).inflate(R.layout.item_of_course_plan_list, parent, false))
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val bean = getItemData(position) as SchedulePlanNewBean
            holder.courseTimeLayout.setNoDoubleClickCallback {
                // The picker is seeded with the bean's start date, its start time formatted as
                // hours and minutes, and the length in minutes between start and end. Its callback
                // returns the chosen date, time and a minute count i.
                SelectScheduleTimeView().showAllOpt(activity, "上课时间", true, bean.startDate, true, TimeUtils.formatWholeToHHMM(bean.startTime), true, TimeUtils.minsBetween(bean.startTime, bean.endTime), { date, time, i ->
                    bean.startDate = date
                    // Rebuilds the full start timestamp with zero seconds, so a picked time of
                    // 09:30 becomes "<date> 09:30:00".
                    bean.startTime = "$date $time:00"
                    // The end is derived from the new start plus i minutes, so 09:30 with i = 90
                    // gives 11:00. It falls back to an empty string when addMin returns null.
                    bean.endTime = TimeUtils.addMin(bean.startTime!!, i) ?: ""
                    notifyDataSetChanged()

                }) {
                }

            }
            holder.courseNameLayout.setNoDoubleClickCallback {
                MyEditDialog(activity)
                    .setTitle("课程名称")
                    .setHint("请输入课程名称")
                    .setDefaultContentText(bean.scheduleName)
                    .setEditFinishListener(
                        callback = {
                            if (it.isNotEmpty()) {
                                bean.scheduleName = it
                                notifyDataSetChanged()
                            }
                        }
                    )
                    .show()
            }
            holder.deleteIV.setNoDoubleClickCallback {
                mItemClickListener?.invoke(bean, position)
            }

            holder.courseNameTV.text = bean.scheduleName
            // The ordinal is the row's position plus one, so row 0 shows lecture 1, and it is
            // recomputed on every bind.
            holder.courseNumberTV.text = "第${position + 1}讲"
            holder.courseTimeTV.text = bean.getTimeStr()
        }
    }


    inner class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        var courseNameLayout: LinearLayout = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNameLayout)
        var courseNameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNameTV)
        var courseTimeLayout: LinearLayout = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseTimeLayout)
        var courseTimeTV: TextView = rootView.findViewById(R.id.courseTimeTV)
        var courseNumberTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNumberTV)
        var deleteIV: ImageView = rootView.findViewById(R.id.deleteIV)
    }

}
