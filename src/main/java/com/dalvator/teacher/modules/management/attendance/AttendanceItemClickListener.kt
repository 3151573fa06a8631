/*
 * Handles clicks on the child views of an attendance list row, choosing the action by view id and
 * passing the work to AttendanceDetailActivity. It implements Function2<View, Any, Unit>, so it
 * can be passed wherever a (View, Any) -> Unit click callback is expected. The row's bean is
 * type-checked as AttendanceStudentBean before its user_id is used. The checkbox branch does not
 * look at the bean.
 */
package com.dalvator.teacher.modules.management.attendance

import android.view.View

import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.bean.AttendanceEditBean
import com.dalvator.teacher.bean.AttendanceStudentBean
import com.dalvator.wuyiteacher.R


internal class AttendanceItemClickListener(private val activity: AttendanceDetailActivity) :
    Function2<View, Any, Unit> {
    override operator fun invoke(
        view: View,
        bean: Any
    ) {
        when (view.id) {
            R.id.buckleTV->{
                if(bean is AttendanceStudentBean){
                    MyEditDialog(activity)
                        .setTitle("本次扣除课时")
                        .setDefaultContentText("")
                        .setHint("输入要扣除的课时数")
                        .setNumberInputType()
                        .setEditFinishNoDismissListener { dialog, content_str ->
                            dialog.dismiss()
                            // The dialog is already dismissed at this point, so blank input just
                            // closes it and sends no edit.
                            if(content_str.trim().isNotEmpty()){
                                val attendanceStudentBeanList=ArrayList<AttendanceEditBean>()
                                // Only the student id and the trimmed hour count are set, and the
                                // other fields stay null.
                                attendanceStudentBeanList.add(AttendanceEditBean(bean.user_id,null,null,null,null,content_str.trim()))
                                activity.editAttendance(null,null,attendanceStudentBeanList,null)
                            }
                        }
                        .show()
                }
            }
            R.id.privacyCheckBox->{
                activity.checkBatchAttendanceStatus()
            }
            R.id.statusTV->{
                if(bean is AttendanceStudentBean){
                    val studentAccountList=ArrayList<String>()
                    studentAccountList.add(bean.user_id)
                    // Both flags are false, so a one-item list holding this student's id is passed
                    // as the status target.
                    activity.selectToClassStatus(isLecturer = false,isAssistant = false,studentAccountList)
                }
            }
            R.id.userRemarkLayout->{
                if(bean is AttendanceStudentBean){
                    activity.setRemark(isLecturer = false,isAssistant = false,bean.user_id,"")
                }
            }
        }
    }
}
