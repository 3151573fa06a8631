/*
 * A RecyclerView adapter for the attendance management list, which can mix course rows, an
 * empty-course notice and attendance-student rows. getItemViewTypes maps each item's class to a
 * view type. onCreateVH inflates a layout and builds the holder for that type. onBindVH then picks
 * the branch by holder class and calls that holder's setViewData with the item cast to its bean.
 * Holders do not act on taps themselves: they pass the tapped view and the bean to
 * mItemChildClickHandler. Student selection is kept on each AttendanceStudentBean as mIsSelect,
 * and every toggle redraws the whole list from those flags.
 */
package com.dalvator.teacher.modules.management.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.dalvator.teacher.bean.AttendanceStudentBean
import com.dalvator.teacher.bean.CourseEmptyBean
import com.dalvator.teacher.bean.OrgLogoBean
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseEmptyHolder
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.OrgIconViewHolder

/**
 * The list and context go straight to BaseAdapter; the data, getItemData, context and
 * mItemChildClickHandler used below all come from it.
 */
class AttendanceListAdapter(list: List<Any?>, context: Context) : BaseAdapter(list, context) {

    companion object {
        const val VIEW_TYPE_COURSE_ITEM = 1 //课程
        const val VIEW_TYPE_COURSE_LIST_EMPTY = 2 //课程列表为空
        const val VIEW_TYPE_ATTENDANCE_STUDENT = 3 //考勤学生
    }

    /**
     * The type is chosen by the runtime class of the item. For example, a list [CourseBean,
     * AttendanceStudentBean] yields types 1 and 3. A null item, or a null data list, falls through
     * to the else branch.
     */
    override fun getItemViewTypes(position: Int): Int {
        val item = data?.get(position)
        return when (item) {
            is CourseBean -> {
                VIEW_TYPE_COURSE_ITEM
            }
            is CourseEmptyBean -> {
                VIEW_TYPE_COURSE_LIST_EMPTY
            }
            is AttendanceStudentBean -> {
                VIEW_TYPE_ATTENDANCE_STUDENT
            }
            else -> {
                // This value matches none of the three constants, so onCreateVH sends it to its
                // else branch and builds a CourseEmptyHolder.
                110
            }
        }
    }

    override fun onCreateVH(
        parent: ViewGroup,
        viewType: Int,
        isItem: Boolean
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_COURSE_ITEM -> {
                //课程内容
                val itemView =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_of_attendance_management,
                        parent,
                        false
                    )
                CourseViewHolder(itemView)
            }
            VIEW_TYPE_COURSE_LIST_EMPTY -> {
                //课程内容为空
                val itemView =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_of_course_list_empty,
                        parent,
                        false
                    )
                CourseEmptyViewHolder(itemView)
            }
            VIEW_TYPE_ATTENDANCE_STUDENT -> {
                val itemView =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_of_attendance_student,
                        parent,
                        false
                    )
                AttendanceStudentViewHolder(itemView)
            }
            else -> {
                val itemView =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_of_course_empty_view,
                        parent,
                        false
                    )
                // Unlike the other holders, this one is handed the adapter instance itself.
                CourseEmptyHolder(itemView, this@AttendanceListAdapter)
            }
        }
    }

    /**
     * The casts are unchecked against the item. If an item's class does not fit its holder,
     * binding throws a ClassCastException. A CourseEmptyHolder, made for unrecognised types,
     * matches no branch, so nothing is bound to it here.
     */
    override fun onBindVH(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = getItemData(position)
        when (holder) {
            is CourseViewHolder -> {
                //课程
                holder.setViewData(itemData as CourseBean)
            }
            is OrgIconViewHolder -> {
                //机构图标
                holder.setViewData(itemData as OrgLogoBean)
            }
            is CourseEmptyViewHolder -> {
                //课表为空
                holder.setViewData(itemData as CourseEmptyBean)
            }
            is AttendanceStudentViewHolder -> {
                //考勤学生
                holder.setViewData(itemData as AttendanceStudentBean)
            }
        }
    }


    /**
     * 课表
     */
    inner class CourseViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        /**
         * Every call rewrites the row from the bean, because a recycled holder still shows the
         * previous course.
         */
        fun setViewData(bean: CourseBean) {
            // The icon is made visible first because an earlier bind with an unknown
            // teaching_method may have hidden it. Only the else branch below hides it again.
            rootView.findViewById<ImageView>(R.id.courseTypeIV).beVisible()
            when (bean.teaching_method) {
                "1" -> {
                    //直播
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_live_tag)
                }
                "2" -> {
                    //双师
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_double_teacher_tag)
                }
                "3" -> {
                    //面授
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_face_tag)
                }
                "4" -> {
                    //AI
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_ai_tag)
                }
                "5" -> {
                    //录播
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).setImageResource(R.drawable.icon_course_type_record_tag)
                }
                else -> {
                    // Any teaching_method other than "1" to "5", including null, hides the type
                    // icon.
                    rootView.findViewById<ImageView>(R.id.courseTypeIV).beGone()
                }
            }
            rootView.findViewById<TextView>(R.id.courseContentTV).text = bean.courseContent

            // The info line is built in three parts separated by single spaces. For example,
            // progress 3, a time text T and 12 normal students give "第3讲 T 12学生".
            val courseInfoStr = StringBuffer()
            courseInfoStr.append("第" + bean.courseScheduleProgress + "讲")
            courseInfoStr.append(" ")
            courseInfoStr.append(bean.getCourseTimeTextForAttendance())
            courseInfoStr.append(" ")
            courseInfoStr.append("${bean.getNormalStudentCount()}学生")

            rootView.findViewById<TextView>(R.id.courseInfoTV).text = courseInfoStr
            // A null or empty grade/subject hides the label, so the row keeps no stale text from
            // an earlier bind.
            if (bean.getGradeAndSubject().isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.subjectAndGradeTV).beGone()
            } else {
                rootView.findViewById<TextView>(R.id.subjectAndGradeTV).beVisible()
                rootView.findViewById<TextView>(R.id.subjectAndGradeTV).text =
                    bean.getGradeAndSubject()
            }
            // Only the states "0", "1" and "2" set the label; any other value leaves it unchanged.
            when (bean.attendance_check_state) {
                "0" -> {
                    //未开始考勤
                    rootView.findViewById<TextView>(R.id.attendanceStateTV).text = "未考勤"
                }
                "1" -> {
                    //考勤中
                    rootView.findViewById<TextView>(R.id.attendanceStateTV).text = "未完成考勤"
                }
                "2" -> {
                    //考勤完毕
                    rootView.findViewById<TextView>(R.id.attendanceStateTV).text = "已考勤"
                }
                else -> {

                }
            }
            // For example, currentSize 20 and attended_num 18 show "应到20人,实到18人".
            rootView.findViewById<TextView>(R.id.studentNumberTV).text =
                "应到${bean.currentSize}人,实到${bean.attended_num}人"
            // The listener is set again on every bind, so a tap always reports the bean bound most
            // recently.
            rootView.findViewById<TextView>(R.id.attendanceBtn).setNoDoubleClickCallback {
                mItemChildClickHandler?.invoke(it, bean)
            }
        }
    }

    /**
     * 课程列表空状态
     */
    inner class CourseEmptyViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        /**
         * When the message is null or empty, the text view keeps whatever it already showed.
         */
        fun setViewData(bean: CourseEmptyBean) {
            if (!bean.message.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.tipMessageTV).text = bean.message
            }

        }
    }

    /**
     * 考勤学生
     */
    inner class AttendanceStudentViewHolder(val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        fun setViewData(bean: AttendanceStudentBean) {
            // The second argument is 25dp, converted to pixels for the app context's screen
            // density.
            rootView.findViewById<ImageView>(R.id.studentAvatarIV).loadUserCircleIcon(
                bean.image_file_addr,
                DisplayUtils.dp2pxf(DalvaTorApplication.appContext, 25f)
            )
            rootView.findViewById<TextView>(R.id.userNameTextView).text = bean.user_name
            // A missing remaining-hours value or class_hour is shown as "0" rather than left
            // blank.
            rootView.findViewById<TextView>(R.id.remainingHoursTV).text =
                bean.class_hour_remain ?: "0"
            rootView.findViewById<TextView>(R.id.buckleTV).text = bean.class_hour ?: "0"
            // Both branches set the same views: remark, checkbox enabled and selected state,
            // bystander tag, status text and colour, remark layout and buckleTV enabled. This
            // matters because a recycled holder may switch between a bystander and a regular
            // student.
            if (bean.isBystander()) {
                //旁听
                rootView.findViewById<TextView>(R.id.remarkInfoTV).beGone()
                rootView.findViewById<ImageView>(R.id.privacyCheckBox).isEnabled = false
                rootView.findViewById<ImageView>(R.id.privacyCheckBox).isSelected = false
                rootView.findViewById<TextView>(R.id.bystanderTagTV).beVisible()
                rootView.findViewById<TextView>(R.id.statusTV).text = "-"
                rootView.findViewById<TextView>(R.id.statusTV)
                    .setTextColorRes(R.color.color_text_999999)
                rootView.findViewById<LinearLayout>(R.id.userRemarkLayout).beGone()
                rootView.findViewById<TextView>(R.id.buckleTV).isEnabled = false
            } else {
                //非旁听
                rootView.findViewById<TextView>(R.id.buckleTV).isEnabled = true
                rootView.findViewById<ImageView>(R.id.privacyCheckBox).isEnabled = true
                rootView.findViewById<TextView>(R.id.remarkInfoTV).beVisible()
                // This also covers a null attendance. In that case the safe call yields null, and
                // the row shows the add-note prompt.
                if (bean.attendance?.note.isNullOrEmpty()) {
                    //无备注,
                    rootView.findViewById<TextView>(R.id.remarkInfoTV).text = "添加备注"

                } else {
                    // The !! cannot throw here, because a non-empty note implies attendance is
                    // non-null.
                    rootView.findViewById<TextView>(R.id.remarkInfoTV).text =
                        bean.attendance!!.note
                }
                // The checkbox reflects the bean's flag, which is how the toggles below show up
                // after notifyDataSetChanged.
                rootView.findViewById<ImageView>(R.id.privacyCheckBox).isSelected = bean.mIsSelect

                rootView.findViewById<TextView>(R.id.bystanderTagTV).beGone()
                rootView.findViewById<LinearLayout>(R.id.userRemarkLayout).beVisible()
                // Only "1", "2" and "3" get black text. Any other state, or a null attendance,
                // shows "未考勤" in grey.
                when (bean.attendance?.state) {
                    "1" -> {
                        rootView.findViewById<TextView>(R.id.statusTV).text = "到课"
                        rootView.findViewById<TextView>(R.id.statusTV)
                            .setTextColorRes(R.color.color_black1)
                    }
                    "2" -> {
                        rootView.findViewById<TextView>(R.id.statusTV).text = "缺勤"
                        rootView.findViewById<TextView>(R.id.statusTV)
                            .setTextColorRes(R.color.color_black1)
                    }
                    "3" -> {
                        rootView.findViewById<TextView>(R.id.statusTV).text = "请假"
                        rootView.findViewById<TextView>(R.id.statusTV)
                            .setTextColorRes(R.color.color_black1)
                    }
                    else -> {
                        rootView.findViewById<TextView>(R.id.statusTV).text = "未考勤"
                        rootView.findViewById<TextView>(R.id.statusTV)
                            .setTextColorRes(R.color.color_text_999999)
                    }
                }
            }
            // A tap on the remark area or on the status reaches the handler only for
            // non-bystanders; bystander taps are dropped.
            rootView.findViewById<LinearLayout>(R.id.userRemarkLayout).setNoDoubleClickCallback {
                if (!bean.isBystander()) {
                    mItemChildClickHandler?.invoke(it, bean)
                }
            }
            rootView.findViewById<TextView>(R.id.statusTV)
                .setNoDoubleClickCallback {
                    if (!bean.isBystander()) {
                        mItemChildClickHandler?.invoke(it, bean)
                    }
                }
            // The flag is flipped before the redraw, so the rebind shows the new state. The
            // handler also receives the value after the toggle. For example, an mIsSelect of false
            // becomes true, and then the checkbox is drawn selected.
            rootView.findViewById<ImageView>(R.id.privacyCheckBox)
                .setNoDoubleClickCallback {
                    bean.mIsSelect = !bean.mIsSelect
                    notifyDataSetChanged()
                    mItemChildClickHandler?.invoke(rootView.findViewById(R.id.privacyCheckBox), bean)
                }
            // A tap anywhere on the row toggles selection the same way as the checkbox. Bystander
            // rows are skipped.
            rootView.setNoDoubleClickCallback {
                if (!bean.isBystander()) {
                    bean.mIsSelect = !bean.mIsSelect
                    notifyDataSetChanged()
                    // The checkbox view is passed, not the row, so the handler sees a row tap
                    // exactly like a checkbox tap.
                    mItemChildClickHandler?.invoke(rootView.findViewById(R.id.privacyCheckBox), bean)
                }
            }
            // This callback has no bystander check. For bystanders, buckleTV is disabled in the
            // bind above instead.
            rootView.findViewById<TextView>(R.id.buckleTV)
                .setNoDoubleClickCallback {
                    mItemChildClickHandler?.invoke(rootView.findViewById(R.id.buckleTV), bean)
                }
        }
    }

}
