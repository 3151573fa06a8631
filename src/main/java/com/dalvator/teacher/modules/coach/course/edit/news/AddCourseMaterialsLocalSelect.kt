package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.material.localfileselect.MaterialLocalFileSelectManager

/**
 * Opens the local file picker; the chosen files go back to the fragment through
 * AddCourseMaterialsLocalResult.
 */
internal class AddCourseMaterialsLocalSelect(val fragment: CourseCreateNew2Fragment) : () -> Unit {
    override fun invoke() {
        MaterialLocalFileSelectManager(fragment.requireActivity(), 1)
            .setOnCompleteListener(AddCourseMaterialsLocalResult(this))
            .show()
    }

}
