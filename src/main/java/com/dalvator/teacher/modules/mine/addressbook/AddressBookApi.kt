/*
 * Declares form-encoded POST endpoints for contacts, student lookup and registration, course
 * schedules and learning-situation edits, and a companion of helpers that build each call's field
 * map. Every endpoint is a suspend function returning a Retrofit Response that wraps HttpEntity,
 * so callers check the HTTP status and then unwrap the payload, which is NoData when nothing comes
 * back. Each builder puts userID and userToken in the map. All builders except createContactParams
 * read those two values from LoginManager at call time, while createContactParams takes them as
 * arguments.
 */
package com.dalvator.teacher.modules.mine.addressbook

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.bean.ContactEntity
import com.dalvator.teacher.modules.mine.bean.CourseScheduleEntity
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.modules.mine.bean.UserList
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AddressBookApi {
    /**
     * FormUrlEncoded with FieldMap sends each map entry as one name=value field of the request
     * body, so the builder's key names are the wire field names.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/user/getContacts")
    suspend fun getContactList(@FieldMap params: Map<String, String>): Response<HttpEntity<ContactEntity>>
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/user/getUserInfoList")
    suspend fun searchStudent(@FieldMap params: Map<String, String>): Response<HttpEntity<UserList>>
    @FormUrlEncoded
    @POST("biz_hq/edu/user/createContacts")
    suspend fun addStudent(@FieldMap params: Map<String, String>): Response<HttpEntity<NoData>>
    @FormUrlEncoded
    @POST("biz_hq/edu/user/addBackUser")
    suspend fun registerStudent(@FieldMap params: Map<String, String>): Response<HttpEntity<UserBriefInfoBean>>
    /**
     * Unlike the other calls, this one's payload is a plain String.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/updateContacts")
    suspend fun updateBackUser(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getStudentCourseSchedulesForOneLecture")
    suspend fun getStudentCourseSchedulesForOneLecture(@FieldMap params: Map<String, String>): Response<HttpEntity<CourseScheduleEntity>>
    @FormUrlEncoded
    @POST("biz_hq/edu/learnsituation/learnSituationEdit")
    suspend fun learnSituationEdit(@FieldMap params: Map<String, String>): Response<HttpEntity<NoData>>
    @FormUrlEncoded
    @POST("biz_hq/edu/user/deleteContacts")
    suspend fun requestDeleteContacts(@FieldMap params: Map<String, String>): Response<HttpEntity<NoData>>
    companion object {
        // Optional filters are left out of the map rather than sent empty, so the server receives
        // only the filters given. For example, courseStatusType = 2, sortType = null and
        // courseStartTime = "" yield userID, userToken, remarkUserType and courseStatusType = "2",
        // with no sortType or courseStartTime keys.
        fun createContactParams(
            userID: String,
            userToken: String,
            remarkUserType: String,
            courseStatusType: Int? = null,
            courseTimeType: Int? = null,
            courseStartTime: String? = null,
            courseEndTime: String? = null,
            sortType: Int? = null
        ): Map<String, String> {
            return mutableMapOf<String, String>().apply {
                put("userID", userID)
                put("userToken", userToken)
                put("remarkUserType", remarkUserType)
                courseStatusType?.let { put("courseStatusType", courseStatusType.toString()) }
                courseTimeType?.let { put("courseTimeType", courseTimeType.toString()) }
                // Strings are checked with isNullOrEmpty, so an empty string is dropped like null;
                // Int filters are dropped only on null, so 0 is still sent as "0".
                if (!courseStartTime.isNullOrEmpty()) put("courseStartTime", courseStartTime)
                if (!courseEndTime.isNullOrEmpty()) put("courseEndTime", courseEndTime)
                sortType?.let { put("sortType", sortType.toString()) }
            }
        }
        // The phone number goes under mobile_phone here, but createRegisterStudentParams uses
        // mobilePhone, so each key must match what its own endpoint expects.
        fun createSerachStudentParams(phoneNumber: String):Map<String, String>{
            return mutableMapOf<String, String>().apply {
                put("userID", LoginManager.getUserId())
                put("userToken", LoginManager.getUserToken())
                put("mobile_phone", phoneNumber)
            }
        }
        // The contact being added goes under requesterUserID, while the caller's own ID comes from
        // LoginManager as userID.
        fun createAddStudentParams(userId: String,remarkName: String,userType: String):Map<String, String>{
            return mutableMapOf<String, String>().apply {
                put("userID", LoginManager.getUserId())
                put("userToken", LoginManager.getUserToken())
                put("requesterUserID", userId)
                put("remarkName", remarkName)
                put("remarkUserType", userType)
            }
        }
        fun createRegisterStudentParams(phoneNumber: String,remarkName: String):Map<String, String>{
            return mutableMapOf<String, String>().apply {
                put("userID", LoginManager.getUserId())
                put("userToken", LoginManager.getUserToken())
                put("mobilePhone", phoneNumber)
                // selUserType is always the fixed value "1", and the remark name is sent under
                // userNickName.
                put("selUserType", "1")
                put("userNickName", remarkName)
            }
        }
        fun createUpdateBackUserParams(requestUserID:String,newRemarkName:String,remarkUserType:String):Map<String,String>{
            return mutableMapOf<String,String>().apply {
                put("userID", LoginManager.getUserId())
                put("userToken", LoginManager.getUserToken())
                put("requesterUserID", requestUserID)
                put("newRemarkName", newRemarkName)
                put("remarkUserType", remarkUserType)
            }
        }

        // Every value is already a String, so the caller must convert paging values such as
        // pageSize; every key is always sent, even when its value is empty.
        fun createStudentCourseListParams(studentID:String,
                                      courseStartTime:String,
                                      courseScheduleStatus:String,
                                      lookForward:String,pageSize:String):Map<String,String>{
            return mutableMapOf<String,String>().apply {
                put("userID", LoginManager.getUserId())
                put("userToken", LoginManager.getUserToken())
                put("studentID",studentID)
                put("courseStartTime",courseStartTime)
                put("courseScheduleStatus",courseScheduleStatus)
                put("lookForward",lookForward)
                put("pageSize",pageSize)
            }
        }

        fun createLearnSituationEdiParams(studentID:String,
                                      courseID:String,
                                      courseScheduleID:String,
                                      fileVoice:String,
                                      star:String,
                                      teacherComment:String):Map<String,String>{
            return mutableMapOf<String,String>().apply {
                put("userID", LoginManager.getUserId())
                put("userToken", LoginManager.getUserToken())
                put("studentID",studentID)
                put("courseID",courseID)
                put("courseScheduleID",courseScheduleID)
                put("fileVoice",fileVoice)
                put("star",star)
                put("teacherComment",teacherComment)
            }
        }

        // The contact's ID is sent as studentID whatever its type; isStudent only chooses
        // remarkUserType, which is "1" when true and "8" when false.
        fun createReqDeleteContactsParams(userId:String,isStudent:Boolean):Map<String,String>{
            return mutableMapOf<String,String>().apply {
                put("userID", LoginManager.getUserId())
                put("userToken", LoginManager.getUserToken())
                put("studentID",userId)
                if (isStudent) put("remarkUserType","1") else  put("remarkUserType","8")
            }
        }
    }
}
