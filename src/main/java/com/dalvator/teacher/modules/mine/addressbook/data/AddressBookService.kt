/*
 * Adapts AddressBookApi for callers that pass plain arguments instead of field maps. Each suspend
 * method builds the map with the matching AddressBookApi companion builder and calls the
 * corresponding endpoint. The raw Response is returned without checking the HTTP status or the
 * HttpEntity contents, so callers must handle failures themselves. The Retrofit proxy is created
 * once, on the first request.
 */
package com.dalvator.teacher.modules.mine.addressbook.data

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.detail.CourseScheduleEntity
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.modules.mine.bean.UserList
import retrofit2.Response
import retrofit2.Retrofit

/**
 * 通讯录接口适配实现
 */
class AddressBookService(private val retrofit: Retrofit) {
    //API
    private val api by lazy {
        // by lazy delays proxy creation until first use and uses Kotlin's default synchronized
        // initialisation, so concurrent first calls share one proxy.
        retrofit.create(AddressBookApi::class.java)
    }

    suspend fun requestContactList(
        orgId: String,
        lastUpdatedAt: String
    ): Response<HttpEntity<List<ContactBean>>> {
        val params = AddressBookApi.createRequestContactParams(orgId, lastUpdatedAt)
        // The Response is returned unchanged; callers check isSuccessful and the body themselves.
        return api.requestContactList(params)
    }

    suspend fun searchStudent(
        phoneNumber: String
    ): Response<HttpEntity<UserList>> {
        // phoneNumber is sent exactly as given, with no trimming or format check.
        val params = AddressBookApi.createSerachStudentParams(phoneNumber)
        return api.searchStudent(params)
    }

    suspend fun requestAddUserToMyContact(
        orgId: String,
        userId: String,
        remarkName: String,
        userType: String
    ): Response<HttpEntity<NoData>> {
        // userId is sent as requesterUserID, and userType becomes remarkUserType.
        val params =
            AddressBookApi.createRequestAddUserToMyContactParams(orgId, userId, remarkName, userType)
        return api.requestAddUserToMyContact(params)
    }

    suspend fun registerStudent(
        phoneNumber: String,
        remarkName: String
    ): Response<HttpEntity<UserBriefInfoBean>> {
        // remarkName becomes the new user's nickname, and the user type is fixed by the builder.
        val params = AddressBookApi.createRegisterStudentParams(phoneNumber, remarkName)
        return api.registerStudent(params)
    }

    /**
     * Despite its name, this calls the generic updateBackUser endpoint. studentId is sent as
     * requesterUserID, and a null or empty remark name or content is left out of the request.
     */
    suspend fun updateStudentInfo(
        orgId: String,
        studentId: String,
        remarkUserType: String,
        newRemarkName: String? = null,
        newRemarkContent: String? = null
    ): Response<HttpEntity<String>> {
        val params = AddressBookApi.createUpdateBackUserParams(
            orgId,
            studentId,
            remarkUserType,
            newRemarkName,
            newRemarkContent
        )
        return api.updateBackUser(params)
    }

    //课表信息查询
    suspend fun studentCourseSchedule(
        orgId: String,
        studentID: String,
        courseStartTime: String,
        courseScheduleStatus: String,
        lookForward: String,
        pageSize: String
    ): Response<HttpEntity<CourseScheduleEntity>> {
        // The six strings go straight through the builder unchanged, and paging is driven by
        // lookForward and pageSize.
        val params = AddressBookApi.createStudentCourseListParams(
            orgId,
            studentID,
            courseStartTime,
            courseScheduleStatus,
            lookForward,
            pageSize
        )
        return api.getStudentCourseSchedulesForOneLecture(params)
    }

    //老师评价提交
    suspend fun learnSituationEdit(
        orgId: String,
        studentID: String,
        courseID: String,
        courseScheduleID: String,
        fileVoice: String,
        star: String,
        teacherComment: String
    ): Response<HttpEntity<NoData>> {
        // Every field, including fileVoice and star, is forwarded exactly as received.
        val params = AddressBookApi.createLearnSituationEdiParams(
            orgId,
            studentID,
            courseID,
            courseScheduleID,
            fileVoice,
            star,
            teacherComment
        )
        return api.learnSituationEdit(params)
    }

    suspend fun requestDeleteContactsFromMyContact(
        orgId: String,
        userId: String,
        isStudent: Boolean
    ): Response<HttpEntity<NoData>> {
        // isStudent chooses remarkUserType "1" when true and "8" when false, while userId is
        // always sent as studentID.
        val params = AddressBookApi.createReqDeleteContactsFromMyContactParams(
            orgId,
            userId,
            isStudent
        )
        return api.requestDeleteContactsFromMyContact(params)
    }

    //通过手机导入通讯录
    suspend fun requestAddStudentFromMobile(orgId: String, students: String): Response<HttpEntity<Any>> {
        // students must already be encoded as one string; it is posted with orgID to the import
        // endpoint.
        val params = AddressBookApi.importMobileCContacts(orgId, students)
        return api.importContacts(params)
    }
}
