/*
 * Adapter for the student-management list on the create-course screen, holding title, student
 * (ContactBean) and footer items in one list. getItemViewTypes maps each item's class to a view
 * type, and onCreateVH inflates the matching holder for that type, falling back to an empty
 * holder. onBindVH casts the item back to the bean that holder expects. The price-setting flag is
 * adapter state passed to every student holder on bind. Changing it affects only rows bound
 * afterwards.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.bean.CourseStudentFooterBean
import com.dalvator.teacher.modules.coach.bean.CourseStudentTitleBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/**
 * 创建课程页面的 学生管理 adapter
 *
 */
class CourseCreateStudentListAdapter : BaseAdapter {

    /**
     * Passes the backing list and context to BaseAdapter, which supplies the getItemData and
     * context used below.
     */
    constructor(list: List<Any>, context: Context) : super(list, context)

    /**
     * Defaults to false. It can be set directly or through setIsPriceSetting, and it takes effect
     * only when a student row is next bound.
     */
    var mIsPriceSetting: Boolean = false

    /**
     * The holder is chosen from viewType alone; isItem is not consulted.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {


        val view: View
        when (viewType) {

            // 标题
            CourseViewType.COURSE_CREATE_VIEW_TYPE_STUDENT_TITLE -> {
                view = LayoutInflater.from(context).inflate(CourseCreateStudentTitleViewHolder.layoutId, parent, false)
                return CourseCreateStudentTitleViewHolder(view)
            }
            // 学生
            CourseViewType.COURSE_CREATE_VIEW_TYPE_STUDENT_ITEM -> {
                view = LayoutInflater.from(context).inflate(R.layout.item_of_course_create_student_item, parent, false)
                return CourseCreateStudentViewHolder(view, this)
            }
            // 底部
            CourseViewType.COURSE_CREATE_VIEW_TYPE_STUDENT_FOOTER -> {
                view = LayoutInflater.from(context).inflate(CourseCreateStudentFooterViewHolder.layoutId, parent, false)
                return CourseCreateStudentFooterViewHolder(view)
            }

            else -> {
                view = LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false)

                return CourseEmptyHolder(view)

            }
        }

    }

    fun setIsPriceSetting(isPriceSetting: Boolean) {
        mIsPriceSetting = isPriceSetting
    }

    /**
     * Each cast is valid only while getItemViewTypes and onCreateVH pair each bean class with the
     * same holder, otherwise the cast throws. Empty holders get no data.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CourseCreateStudentTitleViewHolder) {
            holder.setViewData(getItemData(position) as CourseStudentTitleBean)
        } else if (holder is CourseCreateStudentFooterViewHolder) {
            holder.setViewData(getItemData(position) as CourseStudentFooterBean)
        } else if (holder is CourseCreateStudentViewHolder) {
            holder.setViewData(getItemData(position) as ContactBean, mIsPriceSetting)
        }
    }

    /**
     * The type is chosen from the item's runtime class. For example, a ContactBean at position 3
     * gives STUDENT_ITEM, which becomes a CourseCreateStudentViewHolder.
     */
    override fun getItemViewTypes(position: Int): Int {
        val bean = getItemData(position)
        if (bean is ContactBean) {
            return CourseViewType.COURSE_CREATE_VIEW_TYPE_STUDENT_ITEM
        } else if (bean is CourseStudentTitleBean) {
            return CourseViewType.COURSE_CREATE_VIEW_TYPE_STUDENT_TITLE
        } else if (bean is CourseStudentFooterBean) {
            return CourseViewType.COURSE_CREATE_VIEW_TYPE_STUDENT_FOOTER
        }

        // Items of any other class return -1, which reaches onCreateVH's fallback branch as long
        // as it equals none of the three constants.
        return -1
    }


}
