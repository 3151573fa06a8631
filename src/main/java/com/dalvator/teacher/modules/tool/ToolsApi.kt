/*
 * Declares the form-encoded POST endpoints for micro-course videos and answered questions. Each
 * endpoint takes its whole form as one field map and returns a Retrofit Response wrapping an
 * HttpEntity payload. The companion's builders produce those maps: each starts from
 * TeacherBaseApi's base parameters and adds only the fields its request needs, so every request
 * carries the shared fields plus its own. ToolsService pairs each builder with its endpoint.
 */
package com.dalvator.teacher.modules.tool

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.bean.MicroCourseVideoBean
import com.dalvator.teacher.bean.QADetailBean
import com.dalvator.teacher.bean.QAListBean
import com.dalvator.teacher.core.di.TeacherBaseApi

import java.util.ArrayList

import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ToolsApi {

    companion object {
        private fun createBaseParams(): MutableMap<String, String> = TeacherBaseApi.createBaseParams()

        fun createEditVideoParams(
            videoId: String,
            videoName: String? = null,
            isDelete: Boolean? = null
        ): Map<String, String> {
            val baseMap = createBaseParams()
            baseMap["videoID"] = videoId
            // An empty name is left out like null, so both send the same form with no videoName
            // field.
            if (videoName != null && videoName.isNotEmpty()) {
                baseMap["videoName"] = videoName
            }
            // The field is sent only as "1" when true; false and null both omit it, e.g. isDelete
            // = false adds nothing.
            if (isDelete == true) {
                baseMap["delete"] = "1"
            }
            return baseMap
        }

        fun createRequestVideoParams(
            page: Int,
            pageSize: Int
        ): Map<String, String> {
            val baseMap = createBaseParams()
            // Paging values are sent as decimal strings, e.g. page 2 and pageSize 20 become "2"
            // and "20".
            baseMap["page"] = page.toString()
            baseMap["pageSize"] = pageSize.toString()
            return baseMap
        }

        fun createUserAnsweredQuestionParams(
            page: Int,
            pageSize: Int,
            state: String?
        ): Map<String, String> {
            val baseMap = createBaseParams()
            baseMap["page"] = page.toString()
            baseMap["pageSize"] = pageSize.toString()
            // A null state leaves the field out, while an empty string is still sent as an empty
            // value.
            if (state != null) {
                baseMap["state"] = state
            }
            return baseMap
        }

        fun createQADetailsParams(
            qaId: String
        ): Map<String, String> {
            val baseMap = createBaseParams()
            baseMap["qid"] = qaId
            return baseMap
        }

        fun createSubmitAnswersParams(
            qaId: String, files: String
        ): Map<String, String> {
            val baseMap = createBaseParams()
            baseMap["qid"] = qaId
            // files is passed through as the single string given, with no encoding or splitting
            // here.
            baseMap["files"] = files
            return baseMap
        }

        /**
         * Builds the same qid-only form as createQADetailsParams; the two differ only in which
         * endpoint receives the map.
         */
        fun createCheckUserQuestion(
            qaId: String
        ): Map<String, String> {
            val baseMap = createBaseParams()
            baseMap["qid"] = qaId
            return baseMap
        }
    }

    // 编辑微课视频信息
    @FormUrlEncoded
    @POST("biz_hq/edu/file/editVideo")
    suspend fun editMicroCourseVideos(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    // 请求微课视频列表
    @FormUrlEncoded
    @POST("biz_hq/edu/file/getVideos")
    suspend fun requestMicroCourseVideos(@FieldMap params: Map<String, String>): Response<HttpEntity<ArrayList<MicroCourseVideoBean>>>

    // 获取已回答的问题列表
    @FormUrlEncoded
    @POST("biz_hq/edu/question/getUserAnsweredQuestions")
    suspend fun getUserAnsweredQuestions(@FieldMap params: Map<String, String>): Response<HttpEntity<List<QAListBean>>>

    // 获取问答详情
    @FormUrlEncoded
    @POST("biz_hq/edu/question/getUserAnsweredQuestion")
    suspend fun getQADetails(@FieldMap params: Map<String, String>): Response<HttpEntity<QADetailBean>>

    // 提交问答
    @FormUrlEncoded
    @POST("biz_hq/edu/question/answer")
    suspend fun submitAnswerQuestion(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    //检查用户问答
    @FormUrlEncoded
    @POST("biz_hq/edu/question/checkUserQuestion")
    suspend fun checkUserQuestion(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>
}
