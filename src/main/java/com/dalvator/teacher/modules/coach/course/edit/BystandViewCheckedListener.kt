/*
 * Reacts to the bystander switch on the course create page. Turning it on applies the public style
 * at once when the create bean passes checkPublic, and otherwise asks for grade and subject first.
 * Turning it off always asks for confirmation first. Each dialog button gets a listener that holds
 * this object and reaches the page through fragment.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MyAffirmDialog
import com.dalvator.common.view.MySwitchButton

/**
 * 类描述：公开课旁听的开关处理类
 */
internal class BystandViewCheckedListener(val fragment: CourseCreateFragment) : MySwitchButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: MySwitchButton, isChecked: Boolean) {
        if (isChecked) {
            // Without the required info the outcome waits for the dialog: cancel sets the style
            // off, and fill in opens the selector.
            if (fragment.mCourseCreateBean.checkPublic()) {
                fragment.setPublicStyle(true)
            } else {
                MyAffirmDialog(fragment.requireActivity())
                    .setAffirmStr("设置公开课需要您填写年级学科信息")
                    .setLeftButtonClickListener("取消", BystandCancelEnableListener(this))
                    .setRightButtonClickListener("立即填写", BystandFillInfoListener(this))
                    .show()
            }
        } else {
            // Cancel keeps the public style on and confirm turns it off, so closing takes effect
            // only through these buttons.
            MyAffirmDialog(fragment.requireActivity())
                .setAffirmStr("你确认要关闭开放式旁听吗？\n\n关闭后，不是你添加的学生需要向你申请才可以旁听。旁听人数越多，传播效果越好，转化为付费学生的可能性就越大。")
                .setLeftButtonClickListener("取消", BystandKeepOpenListener(this))
                .setRightButtonClickListener("确认", BystandCloseConfirmListener(this))
                .show()
        }
    }
}
