package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.teacher.bean.MaterialBriefBean

/**
 * Returns an empty list while the course detail has not loaded.
 */
internal class MaterialListProvider(private val owner: MaterialViewTouchListener) :
    Function0<ArrayList<MaterialBriefBean>> {
    override fun invoke(): ArrayList<MaterialBriefBean> {
        val detailBean = owner.activity.mCourseDetailBean
        return detailBean?.courseMaterials ?: ArrayList()
    }
}
