package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import android.widget.TextView
import com.dalvator.common.extensions.toast
import com.dalvator.common.view.MyEditDialog
import com.dalvator.teacher.R

class CourseNameClickListener(val activity: CourseEdit3Activity): (View)->Unit {
    override fun invoke(it: View) {
        val bean = activity.mCourseDetailBean
        // Editing is blocked only when the course is loaded and not editable. A null bean lets
        // editing go ahead.
        if (bean != null && !bean.isCanEdit){
            activity.toast("课程已开始，不能修改此项")
        } else{
            val textView = activity.findViewById<TextView>(R.id.nameValueTV)
            MyEditDialog(activity)
                .setTitle("课程名称")
                .setDefaultContentText(textView.text.toString())
                .setEditFinishListener { content: String ->
                    activity.editBean.apply {
                        // The trimmed name is stored and shown, and it is sent to the server as
                        // soon as the dialog finishes.
                        scheduleName = content.trim()
                        textView.text = content.trim()
                        activity.requestEditSingleCourse(this)
                    }
                }
                .show()
        }
    }
}
