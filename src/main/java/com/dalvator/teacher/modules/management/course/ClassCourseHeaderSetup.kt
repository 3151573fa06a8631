/*
 * Sets the visibility and labels of the course edit screen's header from four flags, and is called
 * as a plain function. It first hides a fixed group of rows (share button, public,
 * pay-for-communication, course type, password) and shows the teacher divider. It then branches on
 * the campus flag to toggle the campus and room rows, and on the teacher flag to pick one of three
 * label sets. Views are looked up fresh through activity.mHeardView on every call, so the header
 * must be inflated before invoke runs. Counts and the finish check come from bean; campus and room
 * names come from detailBean.
 */
package com.dalvator.teacher.modules.management.course

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.data.LoginManager

/**
 * Applies the four course flags to the header rows. Campus and room text is read from detailBean;
 * counts and the finish check are read from bean.
 */
internal class ClassCourseHeaderSetup(private val bean: ClassCourseDetailBean,
                                                                    private val activity: ClassCourseEditActivity,
                                                                    private val detailBean: ClassCourseDetailBean) : (Boolean, Boolean, Boolean, Boolean) -> Unit {
    /**
     * The unconditional hide and show calls run first so that each branch below only has to adjust
     * the rows that differ between course kinds.
     */
    override fun invoke(isTeacherCourse: Boolean, isPublicCourse: Boolean, isPayForCommunication: Boolean, isCampusCourse: Boolean) {
        // The share button and, further down, the title and course state views are looked up on
        // the activity itself rather than on the header view.
        activity.findViewById<ImageView>(R.id.shareButton).beGone()
        activity.mHeardView.findViewById<View>(R.id.publicLineView).beGone()
        activity.mHeardView.findViewById<RelativeLayout>(R.id.publicLayout).beGone()
        activity.mHeardView.findViewById<View>(R.id.payForCommunicationLineView).beGone()
        activity.mHeardView.findViewById<RelativeLayout>(R.id.payForCommunicationLayout).beGone()
        activity.mHeardView.findViewById<View>(R.id.teacherLineView).beVisible()
        activity.mHeardView.findViewById<LinearLayout>(R.id.courseTypeContainerLayout).beGone()
        activity.mHeardView.findViewById<View>(R.id.courseTypeLine).beGone()

        activity.mHeardView.findViewById<View>(R.id.coursePasswordLineView).beGone()
        activity.mHeardView.findViewById<LinearLayout>(R.id.coursePasswordLayout).beGone()
        // For a campus course the campus and room rows and their dividers are hidden, and their
        // text views are left untouched.
        if (isCampusCourse){
            activity.mHeardView.findViewById<View>(R.id.campusLine).beGone()
            activity.mHeardView.findViewById<LinearLayout>(R.id.campusContainerLayout).beGone()
            activity.mHeardView.findViewById<View>(R.id.classRoomLine).beGone()
            activity.mHeardView.findViewById<LinearLayout>(R.id.classRoomContainerLayout).beGone()
        }else{
            activity.mHeardView.findViewById<View>(R.id.campusLine).beVisible()
            activity.mHeardView.findViewById<LinearLayout>(R.id.campusContainerLayout).beVisible()
            activity.mHeardView.findViewById<View>(R.id.classRoomLine).beVisible()
            activity.mHeardView.findViewById<LinearLayout>(R.id.classRoomContainerLayout).beVisible()
            // The names are read from detailBean, not bean, so the two beans may describe the same
            // course from different sources.
            activity.mHeardView.findViewById<TextView>(R.id.campusValueTV).text = detailBean.campus_name
            activity.mHeardView.findViewById<TextView>(R.id.classRoomValueTV).text = detailBean.room_name
        }
        // A teacher course splits on bean.isMainCourseForDoubleTeacher(): the main course shows a
        // student-class summary, and any other course shows the plain student list.
        if (isTeacherCourse) {
            if (bean.isMainCourseForDoubleTeacher()) {
                activity.findViewById<TextView>(R.id.title_textView).text = "双师班课详情"
                activity.mHeardView.findViewById<RelativeLayout>(R.id.studentContainerLayout).beGone()
                activity.mHeardView.findViewById<TextView>(R.id.courseAddStudentKey).text = "学生班信息"
                activity.mHeardView.findViewById<TextView>(R.id.studentCountTV).text = "全部学生班"
                activity.mHeardView.findViewById<TextView>(R.id.formalKeyTV).text = "学生班"
                activity.mHeardView.findViewById<RelativeLayout>(R.id.courseAddStudentLayout).beVisible()
                activity.mHeardView.findViewById<View>(R.id.allStudentContainerLayout).beVisible()
                activity.mHeardView.findViewById<RelativeLayout>(R.id.scheduleContainerLayout).beVisible()
                activity.mHeardView.findViewById<TextView>(R.id.courseAddTeacherKey).text = "主讲老师"

                // The template turns the count into text, so a student class count of 3 is shown
                // as "3".
                activity.mHeardView.findViewById<TextView>(R.id.formalStudentTV).text = "${bean.getStudentClassCount()}"

            } else {
                activity.findViewById<TextView>(R.id.title_textView).text = "学生班课详情"
                // Only this branch hides courseStateTV, and no other branch makes it visible, so
                // on a later call it stays in whatever state it was left.
                activity.findViewById<TextView>(R.id.courseStateTV).beGone()
                activity.mHeardView.findViewById<RelativeLayout>(R.id.studentContainerLayout).beVisible()
                activity.mHeardView.findViewById<RelativeLayout>(R.id.courseAddStudentLayout).beGone()
                activity.mHeardView.findViewById<View>(R.id.allStudentContainerLayout).beGone()
                activity.mHeardView.findViewById<RelativeLayout>(R.id.scheduleContainerLayout).beGone()
                activity.mHeardView.findViewById<TextView>(R.id.courseAddTeacherKey).text = "助理老师"

                // The add-student text and icon are hidden when the course is finished or
                // LoginManager.isOnlyOrgLecturer() returns true; otherwise both are shown.
                if (bean.isFinishCourse() || LoginManager.isOnlyOrgLecturer()) {
                    activity.mHeardView.findViewById<TextView>(R.id.addStudentTV).beGone()
                    activity.mHeardView.findViewById<ImageView>(R.id.addStudentImageView).beGone()
                } else {
                    activity.mHeardView.findViewById<TextView>(R.id.addStudentTV).beVisible()
                    activity.mHeardView.findViewById<ImageView>(R.id.addStudentImageView).beVisible()
                }

            }
        } else {
            // A non-teacher course sets only the labels, the add-student row and the formal count,
            // so studentContainerLayout, allStudentContainerLayout and scheduleContainerLayout
            // keep their earlier visibility.
            activity.mHeardView.findViewById<TextView>(R.id.courseAddStudentKey).text = "学生信息"
            activity.mHeardView.findViewById<TextView>(R.id.studentCountTV).text = "全部学生"
            activity.mHeardView.findViewById<TextView>(R.id.formalKeyTV).text = "学生"

            activity.mHeardView.findViewById<RelativeLayout>(R.id.courseAddStudentLayout).beVisible()
            // Here the number comes from getFormalStudentCount(), whereas the double-teacher
            // branch uses the student class count; a count of 12 is shown as "12".
            activity.mHeardView.findViewById<TextView>(R.id.formalStudentTV).text = "${bean.getFormalStudentCount()}"
        }
        // These last two calls run after every branch, so the formal row is always shown and the
        // bystander row is always hidden.
        activity.mHeardView.findViewById<LinearLayout>(R.id.formalStudentContainerLayout).beVisible()
        activity.mHeardView.findViewById<LinearLayout>(R.id.bystanderStudentContainerLayout).beGone()
    }
}
