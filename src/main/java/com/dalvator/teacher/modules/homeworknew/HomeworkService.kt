/*
 * Wraps the Retrofit HomeworkApi in suspend functions for homework creation, listing, details,
 * correction, state updates, deletion, new-submit counts and unchecked questions. Each method
 * builds a parameter map with a HomeworkApi factory, turning most null arguments into empty
 * strings. It then makes one call and returns the raw Response unchanged, leaving status and body
 * checks to the caller.
 */
package com.dalvator.teacher.modules.homeworknew

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.modules.homeworknew.bean.CourseHomeworkBean
import com.dalvator.teacher.modules.homeworknew.bean.HomeworkDetail
import com.dalvator.teacher.modules.homeworknew.bean.NewSubmitBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkDetailBean
import com.dalvator.teacher.modules.tool.qa.bean.QAUnCheckedBean

import java.util.ArrayList

import retrofit2.Response
import retrofit2.Retrofit

class HomeworkService(private val retrofit: Retrofit) {

    /**
     * Created on first use, so the Retrofit proxy is built once per service instance and reused by
     * every call.
     */
    private val api: HomeworkApi by lazy {
        retrofit.create(HomeworkApi::class.java)
    }

    /**
     * A null argument goes to the factory as an empty string (a null courseScheduleId,
     * bystanderIncluded or studentIds leaves its key out); this class does no validation.
     */
    suspend fun addHomework(
            files: String?,
            title: String?,
            courseScheduleId: String?,
            bystanderIncluded: Boolean?,
            note: String?,
            studentIds: String?
    ): Response<HttpEntity<Any>> {
        val map = HomeworkApi.createAddHomeworkParams(files ?: "", title ?: "", courseScheduleId, bystanderIncluded, note ?: "", studentIds)
        return api.addHomework(map)
    }

    /**
     * page and pageSize go to the factory unchecked, so zero or negative values are not caught
     * here.
     */
    suspend fun getHomeworkList(page: Int, pageSize: Int): Response<HttpEntity<ArrayList<CourseHomeworkBean>>>{
        val map = HomeworkApi.createHomeworkListParams(page,pageSize)
        return api.getHomeworkList(map)
    }

    suspend fun getStudentHomeworkList(homeworkID: String?): Response<HttpEntity<StudentHomeworkBean>> {
        // A null homeworkID becomes an empty string, so the request is still sent instead of
        // failing locally.
        val map = HomeworkApi.createStudentHomeworkListParams(homeworkID ?: "")
        return api.getStudentHomeworkList(map)
    }

    suspend fun getHomeworkDetails(homeworkID: String?): Response<HttpEntity<HomeworkDetail>> {
        val map = HomeworkApi.createGetHomeworkDetailParams(homeworkID ?: "")
        return api.getHomeworkDetail(map)
    }

    suspend fun getNewSubmitNum(): Response<HttpEntity<NewSubmitBean>> {
        val map = HomeworkApi.createNewSubmitNumParams()
        return api.getNewSubmitNumber(map)
    }

    /**
     * Each id defaults to an empty string on its own, so a missing id still sends a request
     * carrying the other.
     */
    suspend fun getStudentHomeworkDetail(homeworkId: String?, targetUserID: String?): Response<HttpEntity<StudentHomeworkDetailBean>> {
        val map = HomeworkApi.createStudentHomeworkDetailParams(homeworkId ?: "", targetUserID ?: "")
        return api.getStudentHomeworkDetial(map)
    }

    suspend fun correctHomework(files: String?, homeworkID: String?, targetUserId: String?): Response<HttpEntity<Any>> {
        val map = HomeworkApi.createCorrectHomeworkParams(files ?: "", homeworkID ?: "", targetUserId ?: "")
        return api.correctHomework(map)
    }

    /**
     * newSubmit is sent as given, while a null homeworkID becomes an empty string.
     */
    suspend fun updateHomeworkState(homeworkID: String?, newSubmit: Int): Response<HttpEntity<Any>> {
        val map = HomeworkApi.createUpdateHomeworkStateParams(homeworkID ?: "", newSubmit)
        return api.updateHomeworkState(map)
    }

    /**
     * Takes no arguments; the factory alone builds the map, and the result uses the Q&A module's
     * bean type.
     */
    suspend fun hasUnCheckedQuestion(): Response<HttpEntity<QAUnCheckedBean>> {
        val map = HomeworkApi.createHasUnCheckedQuestionParams()
        return api.hasUnCheckedQuestion(map)
    }

    /**
     * The Response comes back even on HTTP errors, so callers must check it before treating the
     * homework as deleted.
     */
    suspend fun deleteHomework(homeworkID: String?): Response<HttpEntity<Any>> {
        val map = HomeworkApi.createDeleteHomeworkParams(homeworkID ?: "")
        return api.deleteHomework(map)
    }

}
