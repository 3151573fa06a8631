/*
 * Shows a mixed list of course entries, organisation logo entries and empty-list placeholders in a
 * RecyclerView. getItemViewTypes picks a view type from each item's runtime class, and onCreateVH
 * inflates the layout and holder for that type. onBindVH then casts the item back and fills the
 * holder, but only course and logo holders receive data. The course holder sets the type badge,
 * buttons and price margin for each teaching method, builds the info line and sends taps to the
 * adapter's item-click and child-click handlers.
 */
package com.dalvator.teacher.modules.teachingcenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.infir.android.ktx.core.view.setMarginRight

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.OrgIconViewHolder

/**
 * The list is typed Any, so it can mix CourseBean, OrgLogoBean and CourseEmptyBean entries in any
 * order, and each element's class decides its row type.
 */
class CourseItemListAdapter(list: List<Any>, context: Context) :
    BaseAdapter(list, context) {
    /**
     * These values are produced by getItemViewTypes and matched again in onCreateVH.
     */
    companion object {
        const val VIEW_TYPE_COURSE_ITEM = 1    // 课程项Item
        const val VIEW_TYPE_LOGO = 2           // 机构logo
        const val VIEW_TYPE_COURSE_LIST_EMPTY = 3      // 课程列表空
    }

    /**
     * A null list, a null item or an item of any other class gets 110. That matches none of the
     * constants, so onCreateVH's else branch handles it.
     */
    override fun getItemViewTypes(position: Int): Int {

        val data = data?.get(position)

        return when (data) {
            is CourseBean -> {
                VIEW_TYPE_COURSE_ITEM
            }
            is OrgLogoBean -> {
                VIEW_TYPE_LOGO
            }
            is CourseEmptyBean -> {
                VIEW_TYPE_COURSE_LIST_EMPTY
            }
            else -> 110
        }
    }

    /**
     * The default branch also passes this adapter into CourseEmptyHolder.
     */
    override fun onCreateVH(parent: ViewGroup?, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_COURSE_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_teaching_course,parent,false)
                CourseViewHolder(view)
            }
            VIEW_TYPE_LOGO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_org_logo,parent,false)
                OrgIconViewHolder(view)
            }
            VIEW_TYPE_COURSE_LIST_EMPTY -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_list_empty,parent,false)
                CourseEmptyViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view,parent,false)
                CourseEmptyHolder(view,this)
            }
        }
    }

    /**
     * The casts hold because each holder class here is created only for the view type taken from
     * that same item class. Holders of other types are left unbound.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        if (holder is CourseViewHolder) {
            holder.setViewData(itemData as CourseBean)
        } else if (holder is OrgIconViewHolder) {
            holder.setViewData(itemData as OrgLogoBean)
        }

    }

    inner class CourseEmptyViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView){

        fun setViewData(bean: CourseEmptyBean) {

        }
    }

    /**
     * Rows are recycled, so the branches below reset visibility, badge image and price margin on
     * each bind rather than relying on layout defaults.
     */
    inner class CourseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun setViewData(bean: CourseBean) {

            // Made visible before the switch because the else branch hides it, and a recycled row
            // may still carry that state.
            rootView.findViewById<ImageView>(R.id.courseTypeIV).beVisible()
            // teaching_method: "1" 直播, "2" 双师, "3" 面授, "4" AI, "5" 录播
            when (bean.teaching_method) {
                "1" -> {

                    rootView.findViewById<ImageView>(R.id.courseTypeIV)
                        .setImageResource(R.drawable.icon_course_type_live_tag)
                    // The button is enabled only when live entry is allowed, the course is not
                    // finished and the current teacher is the class teacher.
                    rootView.findViewById<TextView>(R.id.enterCliveClassBtn).isEnabled =
                        bean.isCanEnterLive() && bean.isFinishCourse().not() && bean.isClassTeacherSelf() || false
                    rootView.findViewById<TextView>(R.id.enterCliveClassBtn).beVisible()
                    rootView.findViewById<TextView>(R.id.recordVideoBtn).beGone()

                    // For a finished live course the enter button is hidden whatever its enabled
                    // state. The record button then appears only when isRecordViewShow is true.
                    if (bean.isFinishCourse()) {
                        rootView.findViewById<TextView>(R.id.enterCliveClassBtn).beGone()
                        if (bean.isRecordViewShow()) {
                            rootView.findViewById<TextView>(R.id.recordVideoBtn).beVisible()
                        } else {
                            rootView.findViewById<TextView>(R.id.recordVideoBtn).beGone()
                        }
                    }

                    // Only live rows move the price 95dp from the right edge. Every other branch
                    // resets it to 0, so a recycled live row does not keep the margin.
                    rootView.findViewById<TextView>(R.id.coursePriceTV)
                        .setMarginRight(DisplayUtils.dp2px(getContext(), 95F))
                }
                "3" -> {
                    rootView.findViewById<TextView>(R.id.coursePriceTV).setMarginRight(0)
                    rootView.findViewById<TextView>(R.id.enterCliveClassBtn).beGone()
                    rootView.findViewById<TextView>(R.id.recordVideoBtn).beGone()

                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_face_tag)
                }
                "4" -> {
                    rootView.findViewById<TextView>(R.id.coursePriceTV).setMarginRight(0)
                    rootView.findViewById<TextView>(R.id.enterCliveClassBtn).beGone()
                    rootView.findViewById<TextView>(R.id.recordVideoBtn).beGone()

                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_ai_tag)
                }
                "2" -> {
                    rootView.findViewById<TextView>(R.id.coursePriceTV).setMarginRight(0)
                    rootView.findViewById<TextView>(R.id.enterCliveClassBtn).beGone()
                    rootView.findViewById<TextView>(R.id.recordVideoBtn).beGone()

                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_double_teacher_tag)
                }

                "5" -> {
                    rootView.findViewById<TextView>(R.id.coursePriceTV).setMarginRight(0)
                    rootView.findViewById<TextView>(R.id.enterCliveClassBtn).beGone()
                    rootView.findViewById<TextView>(R.id.recordVideoBtn).beGone()

                    rootView.findViewById<ImageView>(R.id.courseTypeIV)
                        .setImageResource(R.drawable.icon_course_type_record_tag)
                }
                else -> {
                    // An unknown or missing teaching_method hides the badge, both buttons and the
                    // assistant icon.
                    rootView.findViewById<TextView>(R.id.coursePriceTV).setMarginRight(0)
                    rootView.findViewById<TextView>(R.id.enterCliveClassBtn).beGone()

                    rootView.findViewById<ImageView>(R.id.courseTypeIV).beGone()
                    rootView.findViewById<TextView>(R.id.recordVideoBtn).beGone()
                    rootView.findViewById<ImageView>(R.id.teachingAssistantIV).beGone()
                }

            }
            rootView.findViewById<TextView>(R.id.courseContentTV).text = bean.courseContent

            // If courseScheduleProgress is 3 and getNormalStudentCount returns 12, this builds
            // "第3讲 <time text> 12学生", where the time text comes from CourseBean.getCourseTimeText.
            val spannableStringBuilder = StringBuffer()
            spannableStringBuilder.append("第${bean.courseScheduleProgress}讲").append(" ")

            spannableStringBuilder.append(bean.getCourseTimeText()).append(" ")

            spannableStringBuilder.append("${bean.getNormalStudentCount()}学生")


            rootView.findViewById<TextView>(R.id.courseInfoTV).text =
                spannableStringBuilder

            rootView.findViewById<TextView>(R.id.subjectAndGradeTV).text =
                bean.getGradeAndSubject()

            rootView.findViewById<TextView>(R.id.coursePriceTV).text =
                bean.getShowPrice()

            // Both buttons pass the tapped view along with the bean, so one handler can tell them
            // apart by view. If no handler is set, the call does nothing.
            rootView.findViewById<TextView>(R.id.enterCliveClassBtn).setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(it, bean)
            }
            rootView.findViewById<TextView>(R.id.recordVideoBtn).setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(it, bean)
            }
            // A tap on the row itself reports only the bean to the item-click handler.
            rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(bean)
            }
        }
    }
}
