/*
 * Shows courses as rows with a radio icon and lets the user select at most one of them. Each
 * CourseBean keeps its own isLocalSelect flag, and mLastSelectPosition remembers the selected row
 * so that a new tap can clear the old one. getSelectBean reads that index back. The tap listener
 * set in onBindVH updates the flags and the index, redraws the icon, then passes the course to
 * mItemClickHandler.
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
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseBean

/**
 *  @des: 从课程列表中选择添加学生
 */
class CourseAddStudentFromCourseListAdapter(list: List<Any>, context: Context, val isShowDelete: Boolean = true) :
BaseAdapter(list,context){

    /**
     * Holds the selected row index, or -1 when nothing is selected.
     */
    private var mLastSelectPosition: Int = -1

    /**
     * Returns null when the index is -1 or lies outside the current data, for example after the
     * list shrank.
     */
    fun getSelectBean():Any?{
        return if(mLastSelectPosition >= 0 && mLastSelectPosition < (data?.size ?: 0)) data?.get(mLastSelectPosition) else null
    }

    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_add_student_from_course_list, parent, false)
        return CourseViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CourseViewHolder
        val curCourse = getItemData(position)
        // Items that are not CourseBean get no binding and no click listener.
        if(curCourse is CourseBean){
            holder.setData(curCourse)
            holder.rootView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // The tapped course flips first, so one tap both selects and deselects.
                    // Example: with row 2 selected, tapping row 5 sets row 5 true, clears row 2
                    // and redraws it, and the index becomes 5. Tapping row 5 again only clears it
                    // and resets the index to -1.
                    curCourse.isLocalSelect = !curCourse.isLocalSelect
                    if(mLastSelectPosition >= 0 && mLastSelectPosition < ( data?.size ?: 0)){
                        if(mLastSelectPosition != position){
                            val beforeItem = getItemData(mLastSelectPosition)
                            if(beforeItem is CourseBean){
                                beforeItem.isLocalSelect = false
                            }
                            // Only the old row is redrawn through the adapter, and the tapped
                            // row's icon is set directly below.
                            notifyItemChanged(mLastSelectPosition)
                        }
                    }
                    // The index moves to the item when the tap selects it and is cleared when the tap deselects it.
                    if(curCourse.isLocalSelect){
                        mLastSelectPosition = position
                    } else {
                        mLastSelectPosition = -1
                    }
                    holder.checkItem(holder.moreIV,curCourse.isLocalSelect)
                    // The handler gets the course on select and on deselect alike, so callers read
                    // isLocalSelect to tell which happened.
                    mItemClickHandler?.invoke(curCourse)
                }
            })
        }
    }

    inner class CourseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        var timeTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTV)
        var courseNameTV: TextView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNameTV)
        var fromalStunendCount: TextView = rootView.findViewById(R.id.fromalStunendCount)
        var bystandStunendCount : TextView = rootView.findViewById(R.id.bystandStunendCount)
        var moreIV: ImageView = rootView.findViewById(com.dalvator.wuyiteacher.R.id.moreIV)

        fun setData(bean : CourseBean) {
            timeTV.text = bean.courseTime
            courseNameTV.text = bean.courseContent
            fromalStunendCount.text = "正式生：${bean.getNormalStudentCount()}"
            bystandStunendCount.text = "旁听生：${bean.getBystandStudentCount()}"
            // The icon is drawn from the bean's flag on every bind, so a recycled row never shows
            // another row's selection.
            checkItem(moreIV,bean.isLocalSelect)

        }

        //切换选中图标
        fun checkItem(checkImageView:ImageView , isSelect:Boolean) {
            if(isSelect){
                checkImageView.setImageResource(R.drawable.radio_selected)
            }else{
                checkImageView.setImageResource(R.drawable.radio_unselected)
            }
        }
    }
}
