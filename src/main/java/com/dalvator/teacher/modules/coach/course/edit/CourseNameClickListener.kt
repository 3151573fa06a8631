/*
 * Opens the course name edit dialog from one of two pages. The create page path fills the dialog
 * from nameValueTV and hands the result to CourseNameEditFinishListener. The edit page path first
 * checks whether the course may still change. It then writes the trimmed name into the edit bean
 * and the label, and sends a single-course edit request.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import android.widget.TextView
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R

/**
 * Opens the course name dialog, on the create page (CourseCreateFragment) or on the edit page
 * (CourseEdit3Activity).
 */
internal class CourseNameClickListener private constructor(
    private val fragmentOrNull: CourseCreateFragment?,
    private val activityOrNull: CourseEdit3Activity?
) : View.OnClickListener, (View) -> Unit {

    /**
     * Exactly one of the two targets is non-null, set by the constructor used; the primary
     * constructor is private, so no other mix can exist.
     */
    constructor(fragment: CourseCreateFragment) : this(fragment, null)

    constructor(activity: CourseEdit3Activity) : this(null, activity)

    /**
     * Throws if this listener was built for the edit page, so call it only on the create page
     * path.
     */
    val fragment: CourseCreateFragment get() = fragmentOrNull!!

    val activity: CourseEdit3Activity get() = activityOrNull!!

    override fun onClick(v: View) {
        // With no fragment the click is sent to invoke, which sends it back only when activity is
        // null, so the two never loop.
        if (fragmentOrNull == null) {
            invoke(v)
            return
        }
        MyEditDialog(fragment.requireActivity())
            .setTitle("课程名称")
            .setDefaultContentText(fragment.requireView().findViewById<TextView>(R.id.nameValueTV).text.toString())
            .setEditFinishListener(CourseNameEditFinishListener(this))
            .show()
    }

    override fun invoke(it: View) {
        if (activityOrNull == null) {
            onClick(it)
            return
        }
        val bean = activity.mCourseDetailBean
        // A null detail bean still opens the dialog; only a loaded bean that reports it cannot be
        // edited blocks it with a toast.
        if (bean != null && !bean.isCanEdit()){
            activity.toast("课程已开始，不能修改此项")
        } else{
            val textView = activity.findViewById<TextView>(R.id.nameValueTV)
            MyEditDialog(activity)
                .setTitle("课程名称")
                .setDefaultContentText(textView.text.toString())
                .setEditFinishListener { content: String ->
                    activity.getEditBean().apply {
                        // The same trimmed text goes to the bean and the label before the request
                        // is sent, e.g. " Math " becomes "Math".
                        scheduleName = content.trim()
                        textView.text = content.trim()
                        activity.requestEditSingleCourse(this)
                    }
                }
                .show()
        }
    }
}
