/*
 * Asks for confirmation before deleting the current course schedule. When detail is loaded and the
 * course is not editable, it shows a longer risk warning. Otherwise it asks a short question.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog

class CourseDeleteDialogAction(val activity: CourseEdit3Activity): ()->Unit {
    override fun invoke() {
        val bean = activity.mCourseDetailBean
        // A null bean goes to the else branch, so the short prompt also appears before the course
        // detail has loaded.
        if (bean != null && !bean.isCanEdit()){
            MyAffirmDialog(activity)
                .setAffirmStr("风险提示\n课程会永久性删除，删除后你的学生将再不会看到该课程以及该课程的回放。你确认要删除吗？")
                    .setRightButtonClickListener("确定",object : MyAffirmDialog.OnButtonClickListener {
                        override fun onClick() {
                            // Both branches send the same delete by schedule id. Only the prompt
                            // text differs.
                            activity.mViewModel.deleteCourseSchedules(activity.mCourseScheduleId)
                        }
                    })
                .show()
        } else{
            MyAffirmDialog(activity)
                .setAffirmStr("是否要删除该课程？")
                .setRightButtonClickListener("确定",object : MyAffirmDialog.OnButtonClickListener {
                    override fun onClick() {
                        activity.mViewModel.deleteCourseSchedules(activity.mCourseScheduleId)
                    }
                })
                .show()
        }
    }
}
