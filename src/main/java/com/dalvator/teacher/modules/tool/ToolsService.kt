/*
 * Exposes the tools endpoints as suspend functions: each one builds its form with the matching
 * ToolsApi builder and sends it through the Retrofit-created api. The raw Response is returned
 * unchanged, so callers check the HTTP status and the HttpEntity body themselves. The api proxy is
 * created on first use and then reused by all later calls.
 */
package com.dalvator.teacher.modules.tool

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.bean.MicroCourseVideoBean
import com.dalvator.teacher.bean.QADetailBean
import com.dalvator.teacher.bean.QAListBean

import java.util.ArrayList

import retrofit2.Response
import retrofit2.Retrofit

class ToolsService(private val retrofit: Retrofit) {
    /**
     * by lazy defers retrofit.create until the first request; the default lazy mode is
     * synchronized, so concurrent first calls still share one instance.
     */
    private val api: ToolsApi by lazy {
        retrofit.create(ToolsApi::class.java)
    }

    suspend fun editMicroCourseVideo(
        videoId: String,
        videoName: String? = null,
        isDelete: Boolean? = null
    ): Response<HttpEntity<Any>> {
        // Named arguments pass the optional values through unchanged, so leaving both null sends
        // only videoID with the base fields.
        val params = ToolsApi.createEditVideoParams(
            videoId = videoId,
            videoName = videoName,
            isDelete = isDelete
        )
        return api.editMicroCourseVideos(params)
    }

    suspend fun requestMicroCourseVideos(
        page: Int,
        pageSize: Int
    ): Response<HttpEntity<ArrayList<MicroCourseVideoBean>>> {
        val params = ToolsApi.createRequestVideoParams(
            page = page,
            pageSize = pageSize
        )
        return api.requestMicroCourseVideos(params)
    }

    suspend fun getUserAnsweredQuestions(
        page: Int,
        pageSize: Int,
        state: String?
    ): Response<HttpEntity<List<QAListBean>>> {
        val params = ToolsApi.createUserAnsweredQuestionParams(
            page = page,
            pageSize = pageSize,
            state = state
        )
        return api.getUserAnsweredQuestions(params)
    }

    suspend fun getQuestionDetails(
        qID: String
    ): Response<HttpEntity<QADetailBean>> {
        val params = ToolsApi.createQADetailsParams(
            qaId = qID
        )
        return api.getQADetails(params)
    }

    suspend fun submitAnswerQuestion(
        qID: String, files: String
    ): Response<HttpEntity<Any>> {
        val params = ToolsApi.createSubmitAnswersParams(
            qaId = qID, files = files
        )
        return api.submitAnswerQuestion(params)
    }

    suspend fun checkUserQuestion(
        qID: String
    ): Response<HttpEntity<Any>> {
        val params = ToolsApi.createCheckUserQuestion(
            qaId = qID
        )
        return api.checkUserQuestion(params)
    }

}
