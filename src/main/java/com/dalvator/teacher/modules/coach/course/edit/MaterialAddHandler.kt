/*
 * Adds the materials picked in the material panel to the current course schedule. It shows
 * progress before the request, and sends an empty course id when the detail is not loaded.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.teacher.bean.MaterialBriefBean

internal class MaterialAddHandler(private val owner: MaterialViewTouchListener) :
    Function1<ArrayList<MaterialBriefBean>, Unit> {
    override fun invoke(materials: ArrayList<MaterialBriefBean>) {
        owner.activity.showProgress()
        owner.activity.mViewModel.addCourseMaterials(
            owner.activity.mCourseDetailBean?.courseId ?: "",
            owner.activity.mCourseScheduleId,
            materials,
            false
        )
    }
}
