/*
 * Handles the course's public (open bystander) switch in CourseEdit3Activity. Turning it on sets
 * the public style and saves the course with allowBystander YES at once. Turning it off first asks
 * through MyAffirmDialog, whose buttons are PublicCancelClickListener and
 * PublicConfirmClickListener. If the course can no longer be edited, it shows a toast and, after
 * 500 ms, puts the switch back with PublicSwitchOffRunnable or PublicSwitchOnRunnable.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.os.Handler
import android.os.Looper
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.MyAffirmDialog
import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.modules.coach.AllowBystand

class PublicSwitchListener(val activity: CourseEdit3Activity) : MySwitchButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: MySwitchButton, isChecked: Boolean) {
        //切换公开类型
        if (isChecked) {
            // Only an explicit false blocks the change; a null mCourseDetailBean lets it through.
            if (activity.mCourseDetailBean?.isCanEdit() == false) {
                activity.toast("课程已开始，不能修改此项")
                Handler(Looper.getMainLooper()).postDelayed(PublicSwitchOffRunnable(this), 500)
            } else {
                activity.setPublicStyle(true)
                val bean = activity.getEditBean()
                bean.allowBystander = AllowBystand.YES
                activity.requestEditSingleCourse(bean)
            }
        } else {
            if (activity.mCourseDetailBean?.isCanEdit() == false) {
                activity.toast("课程已开始，不能修改此项")
                Handler(Looper.getMainLooper()).postDelayed(PublicSwitchOnRunnable(this), 500)
            } else {
                //弹框拦截 询问是否要关
                MyAffirmDialog(activity)
                    .setAffirmStr("你确认要关闭开放式旁听吗？\n\n关闭后，不是你添加的学生需要向你申请才可以旁听。旁听人数越多，传播效果越好，转化为付费学生的可能性就越大。")
                    .setLeftButtonClickListener("取消", PublicCancelClickListener(this))
                    .setRightButtonClickListener("确认", PublicConfirmClickListener(this))
                    .show()
            }
        }
    }

}
