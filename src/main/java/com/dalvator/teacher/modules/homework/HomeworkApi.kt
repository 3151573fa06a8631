/*
 * Declares two Retrofit suspend endpoints for homework correction: one submits a student material
 * record and one fetches it. Each posts the given map as form fields and returns the raw Response
 * wrapping an HttpEntity of String.
 */
package com.dalvator.teacher.modules.homework

import com.dalvator.common.platform.http.HttpEntity

import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HomeworkApi {

    /**
     * 批改作业-提交材料记录
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/coursesexam/submitStudentMaterialRecord")
    suspend fun submitCorrectHomeworkRecord(
        @FieldMap options: Map<String, String>
    ): Response<HttpEntity<String>>

    /**
     * 批改作业-获取材料记录
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/coursesexam/correctStudentMaterialRecord")
    suspend fun getCorrectHomeworkRecord(
        @FieldMap options: Map<String, String>
    ): Response<HttpEntity<String>>

}
