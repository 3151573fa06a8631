/*
 * Applies the name typed on the create page: stores it trimmed in the create bean and keeps the
 * labels in sync.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.widget.TextView
import com.dalvator.teacher.R

internal class CourseNameEditFinishListener(private val listener: CourseNameClickListener) : (String) -> Unit {
    override fun invoke(contentStr: String) {
        listener.fragment.mCourseCreateBean.courseName = contentStr.trim()
        // The labels and mIsOriginName change only when the trimmed name differs from the one
        // shown; the bean is written even when it matches, e.g. "Math " against "Math".
        if (listener.fragment.requireView().findViewById<TextView>(R.id.nameValueTV).text != contentStr.trim()) {
            listener.fragment.requireView().findViewById<TextView>(R.id.nameValueTV).text = contentStr.trim()
            listener.fragment.requireView().findViewById<TextView>(R.id.littleChangeNameValueTV).text = listener.fragment.requireView().findViewById<TextView>(R.id.nameValueTV).text
            listener.fragment.mIsOriginName = false
        }
    }
}
