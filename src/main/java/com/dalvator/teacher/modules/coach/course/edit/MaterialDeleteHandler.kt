package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.teacher.bean.MaterialBriefBean

internal class MaterialDeleteHandler(private val owner: MaterialViewTouchListener) :
    Function1<MaterialBriefBean, Unit> {
    /**
     * If materialId is missing, an empty string is sent in its place.
     */
    override fun invoke(material: MaterialBriefBean) {
        owner.activity.mViewModel.deleteCourseMaterial(
            owner.activity.mCourseScheduleId,
            material.materialId ?: "",
            { owner.activity.mViewModel.editCourseMaterialSuccess.value = it }
        )
    }

}
