/*
 * Handles taps on the add-student row. For CourseCreateNewFragment it opens the student manager
 * and writes the returned counts into the head view. For other pages it builds a menu of
 * AddStudentTypeSelectAction, AddStudentBystanderAction and AddStudentFromCourseAction, and each
 * one reaches the fragment back through this listener. A tip dialog comes before the menu until
 * the saved flag is true.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.TextView
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.coach.course.edit.news.dialog.SelectStudentTipDialog
import com.dalvator.teacher.modules.management.course.CourseCreateStudentManager

/**
 * The add-student row of the create pages: CourseCreateNew2Fragment's menu of student types, or
 * for the older CourseCreateNewFragment the student manager page.
 */
internal class AddStudentClickListener(private val owner: BaseFragment) : (View)->Unit{
    /**
     * This is valid only after the CourseCreateNewFragment branch has returned; any other owner
     * type fails this cast.
     */
    val fragment get() = owner as CourseCreateNew2Fragment

    override fun invoke(v: View) {
        if (owner is CourseCreateNewFragment) {
            CourseCreateStudentManager(
                owner.requireActivity(),
                owner.mCourseCreateBean.isPublicCourse(),
                owner.mCommonCourseCreateBean
            )
                .setOnCompleteListener { commonCourseCreateBean ->
                    owner.mCommonCourseCreateBean = commonCourseCreateBean
                    // Replacing the bean alone would leave the labels stale, so both counts are
                    // rewritten here.
                    owner.mHeadView.findViewById<TextView>(R.id.formalStudentTV).text =
                        owner.mCommonCourseCreateBean.formalStudentCount.toString()
                    owner.mHeadView.findViewById<TextView>(R.id.bystandStudentTV).text =
                        owner.mCommonCourseCreateBean.bystanderStudentCount.toString()
                }
                .show()
            return
        }
        val dialog = MyMenuDialog.newInstance()
            .setTitle("选择学生类型")
            .addMenuItem(MyMenuDialog.MenuItem("正式生", AddStudentTypeSelectAction(this)))
        // Public courses get two menu items and no bystander entry; other courses get three.
        if (!fragment.isPublicCourse()) {
            dialog.addMenuItem(MyMenuDialog.MenuItem("旁听生", AddStudentBystanderAction(this)))
        }
        dialog.addMenuItem(MyMenuDialog.MenuItem("从已上课程导入", AddStudentFromCourseAction(this)))
        // The flag defaults to false, so the tip dialog comes first until
        // AddStudentTipSaveListener stores true.
        if (KV.get("key_is_save_add_student_tip",false)) {
            dialog.show(fragment.requireActivity())
        } else {
            SelectStudentTipDialog(fragment.requireActivity(),AddStudentTipSaveListener(this,dialog))
        }
    }

}
