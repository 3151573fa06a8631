package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.modules.coach.course.edit.news.dialog.SelectStudentTipDialog

internal class AddStudentClickListener(val fragment:CourseCreateNew2Fragment) : (View)->Unit{
    override fun invoke(v: View) {
        val dialog = MyMenuDialog.newInstance()
            .setTitle("选择学生类型")
            .addMenuItem(MyMenuDialog.MenuItem("正式生", AddStudentTypeSelectAction(this)))
        // Bystanders are offered only for courses that are not public.
        if (!fragment.isPublicCourse()) {
            dialog.addMenuItem(MyMenuDialog.MenuItem("旁听生", AddStudentBystanderAction(this)))
        }
        dialog.addMenuItem(MyMenuDialog.MenuItem("从已上课程导入", AddStudentFromCourseAction(this)))
        // Once the tip flag is saved, the menu opens directly. Otherwise the tip dialog is built
        // with AddStudentTipSaveListener, which opens the menu.
        if (KV.get("key_is_save_add_student_tip",false)) {
            dialog.show(fragment.requireActivity())
        } else {
            SelectStudentTipDialog(fragment.requireActivity(),AddStudentTipSaveListener(this,dialog))
        }
    }

}
