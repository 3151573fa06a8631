/*
 * Opens the system single-image picker on the fragment's activity and sends its result to
 * AddCourseMaterialsImageResult, which reaches the fragment through this object.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.utils.ResourceSelectFactory

internal class AddCourseMaterialsImageSelect(val fragment: CourseCreateNew2Fragment) : () -> Unit {
    override fun invoke() {
        ResourceSelectFactory.createSystemImageSingleSelect(fragment.requireActivity()).onResult(
            AddCourseMaterialsImageResult(this)
        ).start()
    }

}
