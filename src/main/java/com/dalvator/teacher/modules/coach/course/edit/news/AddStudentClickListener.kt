package com.dalvator.teacher.modules.coach.course.edit.news

import android.view.View
import android.widget.TextView
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.dialog.SelectStudentTipDialog
import com.dalvator.teacher.modules.management.course.CourseCreateStudentManager

/**
 * The add-student click on the create pages: CourseCreateNew2Fragment offers a menu of student
 * types, CourseCreateNewFragment opens the student manager.
 */
internal class AddStudentClickListener private constructor(
    private val fragmentOrNull: CourseCreateNew2Fragment?,
    private val newFragmentOrNull: CourseCreateNewFragment?
) : (View) -> Unit {

    constructor(fragment: CourseCreateNew2Fragment) : this(fragment, null)

    constructor(fragment: CourseCreateNewFragment) : this(null, fragment)

    val fragment: CourseCreateNew2Fragment get() = fragmentOrNull!!

    override fun invoke(v: View) {
        val newFragment = newFragmentOrNull
        if (newFragment != null) {
            // Opens the student manager with the current bean; on completion the fragment's bean is
            // replaced by the returned one.
            CourseCreateStudentManager(
                newFragment.requireActivity(),
                newFragment.mCourseCreateBean.isPublicCourse(),
                newFragment.mCommonCourseCreateBean
            )
                .setOnCompleteListener { commonCourseCreateBean ->
                    newFragment.mCommonCourseCreateBean = commonCourseCreateBean
                    // Both counts are read after the replacement, so the header shows the returned
                    // bean's numbers.
                    newFragment.mHeadView.findViewById<TextView>(R.id.formalStudentTV).text =
                        newFragment.mCommonCourseCreateBean.formalStudentCount.toString()
                    newFragment.mHeadView.findViewById<TextView>(R.id.bystandStudentTV).text =
                        newFragment.mCommonCourseCreateBean.bystanderStudentCount.toString()
                }
                .show()
            return
        }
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
