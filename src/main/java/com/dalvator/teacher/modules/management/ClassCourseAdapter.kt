/*
 * Shows a mixed list of course, schedule, logo, empty-state, class-course and participant beans in
 * a RecyclerView through the BaseAdapter hooks. getItemViewTypes sorts each item by its runtime
 * class. onCreateVH inflates the layout and builds the holder for that type. onBindVH casts the
 * item at the position back to its bean and hands it to the holder's setViewData. Where a view can
 * be hidden, the holders set both the visible and the gone state on every bind, so a recycled row
 * does not keep the previous item's layout. Row taps go to mItemClickHandler with the bean, and
 * the participant delete button goes to mItemChildClickHandler.
 */
package com.dalvator.teacher.modules.management

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.core.base.BaseAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserCircleIcon
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setTextColorRes
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.CourseItemBean
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.bean.ScheduleBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.OrgIconViewHolder

/**
 * Items arrive as List<Any>, and each item's class, not its position, decides how its row looks,
 * so the list may mix bean types in any order.
 */
class ClassCourseAdapter(list:  List<Any>, context: Context): BaseAdapter(list, context)  {

    /**
     * The classes are checked in this order and the first match wins. Any other class yields 110,
     * which matches none of the companion constants, so onCreateVH falls through to its else
     * branch for such items.
     */
    override fun getItemViewTypes(position: Int): Int {
        return when (val item = data?.get(position)) {
            is CourseItemBean -> VIEW_TYPE_COURSE_ITEM
            is ScheduleBean -> VIEW_TYPE_COURSE_SCHEDULE_ITEM
            is OrgLogoBean -> VIEW_TYPE_LOGO
            is CourseEmptyBean -> VIEW_TYPE_COURSE_LIST_EMPTY
            is ClassCourseDetailBean -> VIEW_TYPE_CLASS_COURSE_ITEM
            is OutClassParticipantBean -> VIEW_TYPE_STUDENT_LIST
            else -> 110
        }
    }

    /**
     * Each companion constant gets its own layout and holder. OrgIconViewHolder and
     * CourseEmptyHolder come from another package, and CourseEmptyHolder also receives this
     * adapter.
     */
    override fun onCreateVH(parent: ViewGroup, viewType: Int, isItem: Boolean): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_COURSE_ITEM -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_of_main_course_list, parent, false)
                CourseViewHolder(itemView)
            }

            VIEW_TYPE_LOGO -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_org_logo, parent, false)
                OrgIconViewHolder(view)
            }

            VIEW_TYPE_COURSE_LIST_EMPTY -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_list_empty, parent, false)
                CourseEmptyViewHolder(view)
            }

            VIEW_TYPE_COURSE_SCHEDULE_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_course_schedule_list, parent, false)
                CourseScheduleHolder(view)
            }

            VIEW_TYPE_CLASS_COURSE_ITEM -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_student_class_course, parent, false)
                StudentClassCourseViewHolder(view)
            }
            VIEW_TYPE_STUDENT_LIST -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_of_student_list, parent, false)
                StudentItemViewHolder(view)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_of_course_empty_view, parent, false)
                CourseEmptyHolder(itemView, this)
            }
        }
    }

    /**
     * Each cast holds only while getItemData(position) returns the same item that getItemViewTypes
     * classified for that position. A CourseEmptyHolder built for an unknown type matches no
     * branch here and gets no binding from this method.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val data = getItemData(position)
        when(holder) {
            is CourseViewHolder -> {
                holder.setViewData(data as CourseItemBean)
            }
            is CourseScheduleHolder -> {
                holder.setViewData(data as ScheduleBean)
            }
            is OrgIconViewHolder -> {
                holder.setViewData(data as OrgLogoBean)
            }
            is StudentClassCourseViewHolder -> {
                holder.setViewData(data as ClassCourseDetailBean)
            }
            is CourseEmptyViewHolder -> {
                holder.setViewData(data as CourseEmptyBean)
            }
            is StudentItemViewHolder -> {
                holder.setViewData(data as OutClassParticipantBean)
            }
        }

    }

    /**
     * Binds one course card whose info line, tags and progress area depend on whether the bean is
     * flagged for the finished page, the search page, or neither.
     */
    inner class CourseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(bean: CourseItemBean) {
            // The listener is replaced on every bind so it reports the bean now shown. When
            // mItemClickHandler is null, the tap does nothing.
            rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(bean)
            }
            // The icon is made visible first because the else branch below may have hidden it
            // while this view showed an earlier item.
            rootView.findViewById<ImageView>(R.id.courseTypeIV).beVisible()
            // teaching_method is compared as a string. Each value from "1" to "5" picks a tag
            // drawable, and any other value, including null, hides the icon.
            when (bean.teaching_method) {
                "1" -> {
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_live_tag)
                }

                "2" -> {
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_double_teacher_tag)
                }

                "3" -> {
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_face_tag)
                }

                "4" -> {
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_ai_tag)
                }

                "5" -> {
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_record_tag)
                }

                else -> {
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).beGone()
                }
            }
            val tvCourseContent = rootView.findViewById<TextView>(R.id.courseContentTV)
            tvCourseContent.text = bean.course_name

            val infoBuffer = StringBuffer()
            // Finished and search pages show the date range and total count. For example, start
            // "A", end "B" and 12 schedules give "A - B 共12讲".
            if (bean.isFromFinishCoursePage
                || bean.isFromSearchCoursePage
            ) {
                infoBuffer.append(bean.courseStartDate)
                infoBuffer.append(" - ")
                infoBuffer.append(bean.courseEndData)
                infoBuffer.append(" ")
                infoBuffer.append("共" + bean.number_of_course_schedules + "讲")

                val tvCourseInfo = rootView.findViewById<TextView>(R.id.courseInfoTV)
                tvCourseInfo.text = infoBuffer
                tvCourseInfo.beVisible()
            } else {
                // Other pages describe the bean's schedule: an optional 第n讲 prefix, then date,
                // time, duration and student size separated by spaces. With no schedule, the info
                // line is hidden.
                bean.schedule?.let { scheduleBean ->
                    if (!scheduleBean.course_schedule_progress.isNullOrEmpty()) {
                        infoBuffer.append("第")
                        infoBuffer.append(scheduleBean.course_schedule_progress)
                        infoBuffer.append("讲")
                        infoBuffer.append(" ")
                    }
                    infoBuffer.append(scheduleBean.getCourseDate())
                    infoBuffer.append(" ")
                    infoBuffer.append(scheduleBean.getCourseTime())
                    infoBuffer.append(" ")
                    infoBuffer.append(scheduleBean.getCourseDuration())
                    infoBuffer.append(" ")
                    infoBuffer.append(scheduleBean.getStudentSize())

                    val tvCourseInfo = rootView.findViewById<TextView>(R.id.courseInfoTV)
                    tvCourseInfo.text = infoBuffer
                    tvCourseInfo.beVisible()
                } ?: kotlin.run {
                    rootView.findViewById<TextView>(R.id.courseInfoTV)?.beGone()
                }
            }


            // For example, grade_name "G3", subject_name "Math" and course_id 42 give "G3 Math
            // 编号:42". The space after the grade is added only if the buffer is non-empty, and an
            // empty subject is skipped together with its space.
            val gradeText = StringBuffer()
            val gradeName = bean.grade_name
            gradeText.append(gradeName)
            if (gradeText.isNotEmpty()) {
                gradeText.append(" ")
            }
            if (!bean.subject_name.isNullOrEmpty()) {
                gradeText.append(bean.subject_name)
                gradeText.append(" ")
            }
            gradeText.append("编号:" + bean.course_id)
            val tvGradeText = rootView.findViewById<TextView>(R.id.subjectAndGradeTV)
            tvGradeText.text = gradeText


            val teacherAvatarIV = rootView.findViewById<ImageView>(R.id.teacherAvatarIV)
            // A missing lecturer gives an empty image address and an empty name, so the previous
            // row's values are overwritten rather than kept.
            teacherAvatarIV.loadUserCircleIcon(bean.lecturer?.image_file_addr ?: "", 16f)
            val teacherNameTV = rootView.findViewById<TextView>(R.id.teacherNameTV)
            teacherNameTV.text = bean.lecturer?.user_nick_name ?: ""
            // The assistant avatar, name and label are shown together only when the assistant has
            // a non-empty user_id. Otherwise all three are hidden, including when assistant itself
            // is null.
            if (bean.assistant?.user_id.isNullOrEmpty()) {
                val assistantAvatarIV = rootView.findViewById<ImageView>(R.id.assistantAvatarIV)
                assistantAvatarIV.beGone()
                val assistantNameTV = rootView.findViewById<TextView>(R.id.assistantNameTV)
                assistantNameTV.beGone()
                val assistantKey = rootView.findViewById<TextView>(R.id.assistantKey)
                assistantKey.beGone()
            } else {
                val assistantAvatarIV = rootView.findViewById<ImageView>(R.id.assistantAvatarIV)
                assistantAvatarIV.beVisible()
                val assistantNameTV = rootView.findViewById<TextView>(R.id.assistantNameTV)
                assistantNameTV.beVisible()
                val assistantKey = rootView.findViewById<TextView>(R.id.assistantKey)
                assistantKey.beVisible()
                assistantAvatarIV.loadUserCircleIcon(bean.assistant?.image_file_addr ?: "", 16f)
                assistantNameTV.text = bean.assistant?.user_nick_name ?: ""
            }

            // A finished course always shows a full ring (360 degrees and 100%) with the
            // single-course label hidden.
            if (bean.isFromFinishCoursePage) {
                rootView.findViewById<TextView>(R.id.singleCourseTV).beGone()
                rootView.findViewById<TextView>(R.id.courseFinishCountTV).text = "班课全部结束"
                rootView.findViewById<CourseProgressView>(R.id.courseProgressView).updateDegree(360f)
                rootView.findViewById<TextView>(R.id.donePercentageTV).text = "100%"
                rootView.findViewById<RelativeLayout>(R.id.progressContainerLayout).beVisible()
                rootView.findViewById<TextView>(R.id.courseFinishCountTV).beVisible()
            } else if (bean.isFromSearchCoursePage) {
                rootView.findViewById<TextView>(R.id.singleCourseTV).beGone()
                rootView.findViewById<RelativeLayout>(R.id.progressContainerLayout).beGone()
                rootView.findViewById<TextView>(R.id.courseFinishCountTV).beGone()
            } else {
                // A null or non-numeric count becomes 0, which is not 1, so it takes the
                // multi-session branch and shows 已上0节 with a 0% ring.
                val scheduleCount = bean.number_of_course_schedules?.toIntOrNull() ?: 0
                if (scheduleCount != 1) {//多课次
                    rootView.findViewById<TextView>(R.id.singleCourseTV).beGone()
                    rootView.findViewById<RelativeLayout>(R.id.progressContainerLayout).beVisible()
                    rootView.findViewById<TextView>(R.id.courseFinishCountTV).beVisible()
                    val doneCount = bean.course_done_progress?.toIntOrNull() ?: 0
                    val totalCount = bean.number_of_course_schedules?.toIntOrNull() ?: 0
                    rootView.findViewById<TextView>(R.id.courseFinishCountTV).text = "已上${doneCount}节"
                    var percent = 0
                    // Integer division truncates the result. For example, 3 done of 8 gives 37%
                    // and an angle of 3 * 360 / 8 = 135 degrees. A totalCount of 0 is guarded, so
                    // both values stay 0.
                    if (totalCount > 0) {
                        percent = doneCount * 100 / totalCount
                    }
                    rootView.findViewById<TextView>(R.id.donePercentageTV).text = "${percent}%"
                    val angle = if (totalCount > 0) {
                        doneCount * 360 / totalCount
                    } else {
                        0
                    }
                    rootView.findViewById<CourseProgressView>(R.id.courseProgressView).updateDegree(angle.toFloat())
                }
                // This recomputes the same count, so exactly one of this block and the one above
                // runs. A single session shows only the single-course label.
                if ((bean.number_of_course_schedules?.toIntOrNull() ?: 0) == 1) {//单课次
                    rootView.findViewById<TextView>(R.id.singleCourseTV).beVisible()
                    rootView.findViewById<RelativeLayout>(R.id.progressContainerLayout).beGone()
                    rootView.findViewById<TextView>(R.id.courseFinishCountTV).beGone()
                }
            }
        }
    }

    inner class CourseScheduleHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(data: ScheduleBean) {
            // The session number, content and time info come straight from the bean, and their
            // colours are set below by status.
            rootView.findViewById<TextView>(R.id.courseNumberTV).text =
                "第 ${data.course_schedule_progress} 讲"
            rootView.findViewById<TextView>(R.id.courseContentTV).text = data.course_content
            rootView.findViewById<TextView>(R.id.courseInfoTV).text = data.getCourseTimeInfo()

            // A schedule counts as in progress when either canInLiveClass or isProcessing is true.
            // Both branches set the status text and all three text colours, so a recycled row
            // drops the previous item's colours.
            if (data.canInLiveClass() || data.isProcessing()) {
                //进行中
                rootView.findViewById<TextView>(R.id.courseTypeTV).text = "进行中"
                rootView.findViewById<TextView>(R.id.courseNumberTV).setTextColorRes(R.color.blue_3a78e6)
                rootView.findViewById<TextView>(R.id.courseContentTV).setTextColorRes(R.color.blue_3a78e6)
                rootView.findViewById<TextView>(R.id.courseInfoTV).setTextColorRes(R.color.blue_3a78e6)
            } else {
                //非进行中
                rootView.findViewById<TextView>(R.id.courseNumberTV).setTextColorRes(R.color.color_text_999999)
                rootView.findViewById<TextView>(R.id.courseContentTV).setTextColorRes(R.color.color_black1)
                rootView.findViewById<TextView>(R.id.courseInfoTV).setTextColorRes(R.color.color_text_999999)

                // When the schedule is not in progress, isFinishCourse alone decides between 已结束
                // and 未开始.
                if (data.isFinishCourse()) {
                    rootView.findViewById<TextView>(R.id.courseTypeTV).text = "已结束"
                } else {
                    rootView.findViewById<TextView>(R.id.courseTypeTV).text = "未开始"
                }
            }

            rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(data)
            }
        }
    }

    inner class StudentClassCourseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(data: ClassCourseDetailBean) {
            rootView.findViewById<TextView>(R.id.courseNameTextView).text = data.course_name
            // The campus and room lines are hidden when null or empty. Otherwise they are shown
            // with their label prefixed.
            if (data.campus_name.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.campusNameTextView).beGone()
            } else {
                rootView.findViewById<TextView>(R.id.campusNameTextView).beVisible()
                rootView.findViewById<TextView>(R.id.campusNameTextView).text = "校区:" + data.campus_name
            }
            if (data.room_name.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.roomNameTextView).beGone()
            } else {
                rootView.findViewById<TextView>(R.id.roomNameTextView).beVisible()
                rootView.findViewById<TextView>(R.id.roomNameTextView).text = "教室:" + data.room_name
            }
            // The corner radius is converted from 16dp to pixels with the application context. The
            // lecturer's image address is passed as is and may be null.
            rootView.findViewById<ImageView>(R.id.userAvatarIV).loadUserCircleIcon(data.lecturer?.image_file_addr, DisplayUtils.dp2pxf(DalvaTorApplication.appContext, 16f))
            rootView.findViewById<TextView>(R.id.teacherNameTV).text = data.lecturer?.user_nick_name ?: ""
            rootView.setNoDoubleClickCallback {
                mItemClickHandler?.invoke(data)
            }
        }
    }

    inner class CourseEmptyViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(item: CourseEmptyBean) {
            // The tip text is replaced only when message is non-empty. Otherwise the TextView
            // keeps whatever text it already has.
            if (!item.message.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.tipMessageTV)?.text = item.message
            }
        }
    }

    inner class StudentItemViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun setViewData(item: OutClassParticipantBean) {
            // The 30dp avatar radius is converted to pixels with the row's own context.
            rootView.findViewById<ImageView>(R.id.userAvatarIV).loadUserCircleIcon(item.imageFileAddr, DisplayUtils.dp2pxf(rootView.context, 30f))
            rootView.findViewById<TextView>(R.id.userNameTextView).text = item.getUserRemarkName()
            // The phone line is always filled here, then shown or hidden by mIsShowPhone below.
            rootView.findViewById<TextView>(R.id.userPhoneTextView).text = "手机号:" + item.getPhoneNumberStr()

            // mIsCanEdit controls only whether the delete button is visible. Its click listener is
            // set below in every case.
            if (item.mIsCanEdit) {
                rootView.findViewById<ImageView>(R.id.deleteBtn).beVisible()
            } else {
                rootView.findViewById<ImageView>(R.id.deleteBtn).beGone()
            }

            if (item.mIsShowPhone) {
                rootView.findViewById<TextView>(R.id.userPhoneTextView).beVisible()
            } else {
                rootView.findViewById<TextView>(R.id.userPhoneTextView).beGone()
            }

            // Passes the clicked button view, together with the participant, to
            // mItemChildClickHandler if one is set.
            rootView.findViewById<ImageView>(R.id.deleteBtn).setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(it, item)
            }
        }
    }

    /**
     * Values 1 to 6 are distinct and shared by getItemViewTypes and onCreateVH. A new bean type
     * needs a new constant used in both, plus a branch in onBindVH, or its rows will not be bound.
     */
    companion object {
        const val VIEW_TYPE_COURSE_ITEM = 1
        const val VIEW_TYPE_LOGO = 2
        const val VIEW_TYPE_COURSE_LIST_EMPTY = 3
        const val VIEW_TYPE_COURSE_SCHEDULE_ITEM = 4
        const val VIEW_TYPE_CLASS_COURSE_ITEM = 5
        const val VIEW_TYPE_STUDENT_LIST = 6
    }
}
