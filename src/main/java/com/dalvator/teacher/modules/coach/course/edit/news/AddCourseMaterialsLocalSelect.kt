package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.material.localfileselect.MaterialLocalFileSelectManager

/**
 * Opens the local audio picker; the chosen audio is uploaded through AudioSelectCallback.
 */
internal class AddCourseMaterialsLocalSelect(val fragment: CourseCreateNew2Fragment) : () -> Unit {
    override fun invoke() {
        MaterialLocalFileSelectManager(fragment.requireActivity(), 1)
            .setOnCompleteListener(AudioSelectCallback(fragment))
            .show()
    }

}
