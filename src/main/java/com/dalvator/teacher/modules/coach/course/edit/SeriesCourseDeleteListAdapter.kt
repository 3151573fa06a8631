/*
 * Shows a list of CourseBean rows, each with a numbered title and a finished or missed icon, and
 * reports the row at the stored selected position. onCreateVH gives every row the same layout and
 * CourseViewHolder. onBindVH hands each CourseBean to the holder's setData, which fills the start
 * time, a styled title from getDetailTitleStr and the status icon. getItemHeight gives a fixed row
 * height that SeriesCourseDeleteManager uses to size its dialog.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.font.MyFontBackGroundSpan
import com.dalvator.common.utils.ColorUtils
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseBean

class SeriesCourseDeleteListAdapter(list: List<Any?>, context: Context, val isShowDelete : Boolean= true) : BaseAdapter(list, context) {
    private var mLastSelectPosition = -1

    /**
     * Returns 67.5dp in pixels. The dialog multiplies this by the row count, so it should stay
     * equal to the row layout's height.
     */
    fun getItemHeight() : Int{
        return DisplayUtils.dp2px(context,67.5f)
    }

    /**
     * Returns null unless mLastSelectPosition is within 0 until size. The starting value of -1
     * therefore gives null, and so does empty or null data.
     */
    fun getSelectBean(): Any? {
        return if (mLastSelectPosition >= 0 && mLastSelectPosition < (data?.size ?: 0)) {
            data?.get(mLastSelectPosition)
        } else {
            null
        }
    }


    /**
     * Every view type gets the same layout and holder, which is what lets onBindVH cast without
     * checking.
     */
    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_of_series_course_delete_list, parent, false)
        return CourseViewHolder(view)
    }

    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val courseHolder = holder as CourseViewHolder
        val itemData = getItemData(position)
        // Only CourseBean items are bound. Any other item leaves the holder as it was.
        if (itemData is CourseBean) {
            courseHolder.setData(itemData,position)
        }
    }

    inner class CourseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * The time and name views are looked up through com.dalvator.wuyiteacher.R, but the mark
         * view uses this app's R. All three ids must exist in the inflated layout.
         */
        var timeTV: TextView =rootView.findViewById(com.dalvator.wuyiteacher.R.id.timeTV)
        var courseNameTV: TextView = (rootView.findViewById(com.dalvator.wuyiteacher.R.id.courseNameTV))
        var finishMarkTV: ImageView = rootView.findViewById(R.id.finishMarkTV)

        fun setData(bean: CourseBean , position : Int) {
            timeTV.text = "课程开始时间：${bean.courseTime}"
            courseNameTV.text=(getDetailTitleStr(bean,position))
            // The mark is hidden for courses that are not finished. For finished ones, status "4"
            // picks the finished icon and "16" picks the missed one.
            if (bean.isFinishCourse()) {
                    finishMarkTV.beVisible()
                    when (bean.courseScheduleStatus) {
                        "4" -> {
                            finishMarkTV.setImageResource(R.drawable.ic_course_finished)
                        }
                        "16" -> {
                            finishMarkTV.setImageResource(R.drawable.ic_course_miss)
                        }
                    }
            } else {
                finishMarkTV.beGone()
            }
        }
        /**
         * 处理前缀文字样式
         */
        fun getDetailTitleStr(bean: CourseBean,position: Int): SpannableString {
            // The prefix numbers rows from 1, so position 0 gives "班课  第1节".
            var strList = listOf<String>("班课  第${position + 1}节")
            if (strList.size == 0) {
                return SpannableString(bean.courseContent)
            } else {
                // Builds "prefix + space + content". For position 2 and content X the result is
                // "班课  第3节 X".
                val buffer = StringBuffer()
                strList.forEach {
                    //前缀补齐空格title
                    buffer.append(it).append(" ")
                }
                buffer.append(bean.courseContent)
                val sb = SpannableString(buffer)
                strList.forEach {
                    if (it.isNotEmpty()) {
                        // Searches the whole built string and takes the first match. Prefixes are
                        // appended before the content, so the first prefix is found at index 0 and
                        // its span covers 0 to its length.
                        val index = buffer.indexOf(it)
                        if (index >= 0) {
                            //前缀字体缩小
                            sb.setSpan(AbsoluteSizeSpan(10, true), index, index + it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                            //前缀设置背景色
                            sb.setSpan(MyFontBackGroundSpan(DalvaTorApplication.getAppContext(), bgColor = ColorUtils.parseFromServer("#FE8F32")),
                                index, index + it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        }
                    }
                }
                return sb
            }
        }

    }
}
