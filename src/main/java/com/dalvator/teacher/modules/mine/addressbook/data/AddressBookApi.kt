/*
 * Declares the address-book HTTP endpoints as Retrofit suspend functions and, in the companion
 * object, the builders for their form fields. Every endpoint is a form-encoded POST that takes a
 * single string-to-string field map and returns a Retrofit Response wrapping an HttpEntity whose
 * payload type differs per call. A caller first builds the map with the matching companion builder
 * and then passes it to the endpoint, as AddressBookService does. The endpoints must be called
 * from a coroutine.
 */
package com.dalvator.teacher.modules.mine.addressbook.data

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.core.di.TeacherBaseApi
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.detail.CourseScheduleEntity
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.modules.mine.bean.UserList
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * API 接口
 */
interface AddressBookApi {
    /**
     * Fetches contacts as a list of ContactBean, using the map from createRequestContactParams.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v2/user/getContacts")
    suspend fun requestContactList(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<List<ContactBean>>>

    /**
     * Adds a user to the caller's contacts and expects no payload (NoData). The fields come from
     * createRequestAddUserToMyContactParams.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/createContacts")
    suspend fun requestAddUserToMyContact(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<NoData>>

    /**
     * Looks users up by phone number and returns a UserList; the fields come from
     * createSerachStudentParams.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/user/getUserInfoList")
    suspend fun searchStudent(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<UserList>>

    /**
     * Creates a new user from a phone number and name, and returns that user's brief info.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/addBackUser")
    suspend fun registerStudent(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<UserBriefInfoBean>>

    /**
     * Updates a contact's remark fields; unlike the other update calls, its payload is typed as a
     * plain String.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/updateContacts")
    suspend fun updateBackUser(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<String>>

    /**
     * Pages through one student's course schedules using the six fields built by
     * createStudentCourseListParams.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getStudentCourseSchedulesForOneLecture")
    suspend fun getStudentCourseSchedulesForOneLecture(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<CourseScheduleEntity>>

    /**
     * Submits a teacher's rating, voice file and comment for one course schedule; no payload is
     * expected.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/learnsituation/learnSituationEdit")
    suspend fun learnSituationEdit(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<NoData>>

    //删除联系人
    @FormUrlEncoded
    @POST("biz_hq/edu/user/deleteContacts")
    suspend fun requestDeleteContactsFromMyContact(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<NoData>>

    //通过手机导入通讯录
    @FormUrlEncoded
    @POST("biz_hq/edu/user/importContacts")
    suspend fun importContacts(
        @FieldMap params: MutableMap<String, String>
    ): Response<HttpEntity<Any>>

    /**
     * Every builder takes the map returned by TeacherBaseApi.createBaseParams() and adds its
     * endpoint-specific keys to it. Values are strings because FieldMap is typed String to String,
     * so numbers and flags are passed as text.
     */
    companion object {
        //For 发送请求
        private fun createBaseParams(): MutableMap<String, String> {
            // Supplies the shared fields that every request carries before the builders add their
            // own keys.
            return TeacherBaseApi.createBaseParams()
        }

        //请求通讯录列表
        fun createRequestContactParams(
            orgId: String,
            lastUpdatedAt: String
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["orgID"] = orgId
            // The page size is fixed at "2000" rather than taken from the caller, so one call asks
            // the server for up to that many contacts.
            params["pageSize"] = "2000"
            // lastUpdatedAt is passed through unchanged; ContactData defaults its lastUpdateTime
            // to "0000-00-00 00:00:00" when nothing has been cached.
            params["lastUpdatedAt"] = lastUpdatedAt
            return params
        }

        //搜索学生或老师
        fun createSerachStudentParams(phoneNumber: String): MutableMap<String, String> {
            val params = createBaseParams()
            // This key is snake_case, while registration uses "mobilePhone". Each spelling is tied
            // to its own endpoint, so they are not interchangeable.
            params["mobile_phone"] = phoneNumber
            return params
        }

        //添加学生或老师到自己通讯录
        fun createRequestAddUserToMyContactParams(
            orgId: String,
            userId: String,
            remarkName: String,
            userType: String
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["orgID"] = orgId
            // The target user's id is sent under the key requesterUserID, and the same key is used
            // by the update builder.
            params["requesterUserID"] = userId
            params["remarkName"] = remarkName
            params["remarkUserType"] = userType
            return params
        }

        //手动注册新学生
        fun createRegisterStudentParams(
            phoneNumber: String,
            remarkName: String
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["mobilePhone"] = phoneNumber
            // The user type is hard-coded to "1", and the given remarkName is sent as the new
            // user's nickname.
            params["selUserType"] = "1"
            params["userNickName"] = remarkName
            return params
        }

        //更新备注信息
        fun createUpdateBackUserParams(
            orgId: String,
            requestUserID: String,
            remarkUserType: String,
            newRemarkName: String? = null,
            newRemarkContent: String? = null
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["orgID"] = orgId
            params["requesterUserID"] = requestUserID
            params["remarkUserType"] = remarkUserType
            // Both null and "" make the check false, so the key is left out entirely rather than
            // sent empty. For example, newRemarkName="" with newRemarkContent="note" adds only
            // newRemarkContent. The check also smart-casts the value to non-null for the
            // assignment.
            if (newRemarkName?.isNotEmpty() == true) {
                params["newRemarkName"] = newRemarkName
            }
            if (newRemarkContent?.isNotEmpty() == true) {
                params["newRemarkContent"] = newRemarkContent
            }
            return params
        }

        //学生课表查询参数
        fun createStudentCourseListParams(
            orgId: String,
            studentID: String,
            courseStartTime: String,
            courseScheduleStatus: String,
            lookForward: String,
            pageSize: String
        ): MutableMap<String, String> {
            // All six values are forwarded verbatim with no validation or defaults, so format and
            // paging rules are left to the caller.
            val params = createBaseParams()
            params["orgID"] = orgId
            params["studentID"] = studentID
            params["courseStartTime"] = courseStartTime
            params["courseScheduleStatus"] = courseScheduleStatus
            params["lookForward"] = lookForward
            params["pageSize"] = pageSize
            return params
        }


        fun createLearnSituationEdiParams(
            orgId: String,
            studentID: String,
            courseID: String,
            courseScheduleID: String,
            fileVoice: String,
            star: String,
            teacherComment: String
        ): MutableMap<String, String> {
            // The rating and voice-file fields are sent as given, even when empty.
            val params = createBaseParams()
            params["orgID"] = orgId
            params["studentID"] = studentID
            params["courseID"] = courseID
            params["courseScheduleID"] = courseScheduleID
            params["fileVoice"] = fileVoice
            params["star"] = star
            params["teacherComment"] = teacherComment
            return params
        }

        //删除联系人
        fun createReqDeleteContactsFromMyContactParams(
            orgId: String,
            userId: String,
            isStudent: Boolean
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["orgID"] = orgId
            // The id goes under "studentID" even when isStudent is false, so teachers are also
            // removed through this key.
            params["studentID"] = userId
            // The only thing the Boolean chooses is the user type: true sends "1" and false sends
            // "8".
            if (isStudent) {
                params["remarkUserType"] = "1"
            } else {
                params["remarkUserType"] = "8"
            }
            return params
        }

        // students is a single pre-encoded string sent as is; this builder does not check how the
        // list inside it is formatted.
        fun importMobileCContacts(
            orgId: String,
            students: String
        ): MutableMap<String, String> {
            val params = createBaseParams()
            params["orgID"] = orgId
            params["students"] = students
            return params
        }
    }
}
