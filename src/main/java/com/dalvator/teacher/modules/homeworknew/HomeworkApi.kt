/*
 * Declares the Retrofit endpoints for teacher homework: adding, listing, per-student lists and
 * details, correcting, updating state, deleting, and checking for unchecked questions. Every call
 * is a suspend POST with form-encoded fields taken from a string map, and it returns a Response
 * that wraps an HttpEntity. The companion builders produce those maps. Each builder starts from
 * TeacherBaseApi.createBaseParams and adds the keys its endpoint expects, so a caller builds the
 * map with the matching builder and passes it to the method. The server-side names are spelled
 * exactly as given, for example "courseScheduleID" and "targetUserID".
 */
package com.dalvator.teacher.modules.homeworknew

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.teacher.core.di.TeacherBaseApi
import com.dalvator.teacher.modules.homeworknew.bean.CourseHomeworkBean
import com.dalvator.teacher.modules.homeworknew.bean.HomeworkDetail
import com.dalvator.teacher.modules.homeworknew.bean.NewSubmitBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkDetailBean
import com.dalvator.teacher.modules.tool.qa.bean.QAUnCheckedBean
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Each method's KDoc names the fields that endpoint reads on top of the base parameters.
 */
interface HomeworkApi {

    /**
     * The field map comes from createAddHomeworkParams.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/add")
    suspend fun addHomework(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    /**
     * page, pageSize
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/getHomeworkList")
    suspend fun getHomeworkList(@FieldMap params: Map<String, String>): Response<HttpEntity<ArrayList<CourseHomeworkBean>>>

    /**
     * homeworkID
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/getStudentHomeworkList")
    suspend fun getStudentHomeworkList(@FieldMap params: Map<String, String>): Response<HttpEntity<StudentHomeworkBean>>

    /**
     * homeworkID
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/getHomework")
    suspend fun getHomeworkDetail(@FieldMap params: Map<String, String>): Response<HttpEntity<HomeworkDetail>>

    /**
     * 获取作业未批改数量
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/newSubmit")
    suspend fun getNewSubmitNumber(@FieldMap params: Map<String, String>): Response<HttpEntity<NewSubmitBean>>

    /**
     * homeworkID, targetUserID
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/getStudentHomework")
    suspend fun getStudentHomeworkDetial(@FieldMap params: Map<String, String>): Response<HttpEntity<StudentHomeworkDetailBean>>

    /**
     * homeworkID, targetUserID, items
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/correct")
    suspend fun correctHomework(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    /**
     * newSubmit
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/update")
    suspend fun updateHomeworkState(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    /**
     * 获取是否有未批改的问答
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/question/hasUnCheckedQuestion")
    suspend fun hasUnCheckedQuestion(@FieldMap params: Map<String, String>): Response<HttpEntity<QAUnCheckedBean>>

    /**
     * 删除作业
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/homework/delete")
    suspend fun deleteHomework(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    /**
     * Builders return the mutable map, so callers can add further keys before sending it.
     */
    companion object {
        // Every builder goes through this, so the shared base fields are present in every request
        // map.
        private fun createBaseParams(): MutableMap<String, String> {
            return TeacherBaseApi.createBaseParams()
        }

        // files and studentIds are passed as single strings, so any encoding of lists into them
        // happens before this call.
        fun createAddHomeworkParams(
            files: String,
            title: String,
            courseScheduleId: String?,
            bystanderIncluded: Boolean?,
            note: String, studentIds: String?
        ): MutableMap<String, String> {
            val params = createBaseParams()
            // Required fields are always set; courseScheduleId, bystanderIncluded and studentIds
            // are only sent when non-null.
            params["files"] = files
            // 课程的作业
            if (courseScheduleId != null)
                params["courseScheduleID"] = courseScheduleId
            params["title"] = title
            params["note"] = note
            // bystanderIncluded is tri-state: null omits the field, true sends "1" and false sends
            // "0".
            if (bystanderIncluded != null) {
                if (bystanderIncluded) {
                    params["bystanderIncluded"] = "1"
                } else {
                    params["bystanderIncluded"] = "0"
                }
            }
            // 小班课作业分配的学生id
            if (studentIds != null)
                // Only added when the caller supplies student IDs; a null value leaves the key out
                // of the request entirely.
                params["studentIDs"] = studentIds
            return params
        }

        // Ints are sent as decimal strings, e.g. page 2 and pageSize 20 become "2" and "20".
        fun createHomeworkListParams(page: Int, pageSize: Int): MutableMap<String, String> {
            val params = createBaseParams()
            params["page"] = page.toString()
            params["pageSize"] = pageSize.toString()
            return params
        }

        fun createStudentHomeworkListParams(homeworkID: String): MutableMap<String, String> {
            val params = createBaseParams()
            params["homeworkID"] = homeworkID
            return params
        }

        fun createGetHomeworkDetailParams(homeworkID: String): MutableMap<String, String> {
            val params = createBaseParams()
            params["homeworkID"] = homeworkID
            return params
        }

        // The endpoint needs no fields beyond the base parameters.
        fun createNewSubmitNumParams(): MutableMap<String, String> {
            return createBaseParams()
        }

        fun createStudentHomeworkDetailParams(
            homeworkID: String,
            targetUserId: String
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["homeworkID"] = homeworkID
            params["targetUserID"] = targetUserId
            return params
        }

        // The files argument is sent under the key "items", which is the name the correct
        // endpoint's KDoc lists.
        fun createCorrectHomeworkParams(
            files: String, homeworkID: String,
            targetUserId: String
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["homeworkID"] = homeworkID
            params["targetUserID"] = targetUserId
            // The caller supplies items as one string, so it is already encoded before this call.
            params["items"] = files
            return params
        }

        // newSubmit is converted with toString, so 0 is sent as "0".
        fun createUpdateHomeworkStateParams(
            homeworkID: String,
            newSubmit: Int
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["homeworkID"] = homeworkID
            params["newSubmit"] = newSubmit.toString()
            return params
        }


        // Like the new-submit count, this request carries only the base parameters.
        fun createHasUnCheckedQuestionParams(): MutableMap<String, String> {
            return createBaseParams()
        }

        fun createDeleteHomeworkParams(homeworkID: String): MutableMap<String, String> {
            val params = createBaseParams()
            params["homeworkID"] = homeworkID
            return params
        }

    }
}
