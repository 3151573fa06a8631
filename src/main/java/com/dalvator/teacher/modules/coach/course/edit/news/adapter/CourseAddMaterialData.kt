package com.dalvator.teacher.modules.coach.course.edit.news.adapter

import com.dalvator.teacher.bean.MaterialBriefBean

/**
 * 课程资料
 */
data class CourseAddMaterialData(var courseMaterials:ArrayList<MaterialBriefBean>? = null,
                                 var handleSelectMaterialCallBack:(()->Unit)? = null,
                                 var handleAddMaterialCallBack:(()->Unit)? = null,
                                 var mIsFinish:Boolean = false,
                                 var mIsRecordCourse:Boolean = false)
