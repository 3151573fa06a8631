/*
 * Turns each address-book operation into one network call. Every suspend method passes its
 * arguments to a matching AddressBookApi parameter builder, sends the resulting map to one
 * endpoint of a Retrofit-created API, and returns the raw Response. Nothing here checks the status
 * or the body, so callers must read isSuccessful and the HttpEntity themselves. The API proxy is
 * created on first use and shared by all methods of the instance. The methods keep no other state
 * and can be called in any order.
 */
package com.dalvator.teacher.modules.mine.addressbook

import com.dalvator.teacher.modules.mine.bean.ContactEntity
import com.dalvator.teacher.modules.mine.bean.CourseScheduleEntity
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.modules.mine.bean.UserList
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import retrofit2.Response
import retrofit2.Retrofit

class AddressBookService(private val retrofit: Retrofit){

    /**
     * Built lazily from the injected Retrofit, so constructing the service costs nothing until the
     * first request, and later calls reuse the same proxy.
     */
    private val api by lazy {
        retrofit.create(AddressBookApi::class.java)
    }

    /**
     * The five filter arguments default to null, so callers may pass only the user, token and
     * remark type. How a null filter appears in the request is decided by createContactParams.
     */
    suspend fun getAddressBook(
        userID: String,
        userToken: String,
        remarkUserType: String,
        courseStatusType: Int? = null,
        courseTimeType: Int? = null,
        courseStartTime: String? = null,
        courseEndTime: String? = null,
        sortType: Int? = null
    ): Response<HttpEntity<ContactEntity>> {
        val map = AddressBookApi.createContactParams(userID, userToken, remarkUserType, courseStatusType, courseTimeType
                , courseStartTime, courseEndTime, sortType)


        return api.getContactList(map)
    }

    suspend fun searchStudent(
        phoneNumber: String
    ): Response<HttpEntity<UserList>> {

        val map = AddressBookApi.createSerachStudentParams(phoneNumber)

        return api.searchStudent(map)
    }

    suspend fun addStudent(
        userId: String,
        remarkName: String,
        userType: String
    ): Response<HttpEntity<NoData>> {

        val map = AddressBookApi.createAddStudentParams(userId, remarkName, userType)

        return api.addStudent(map)
    }

    suspend fun registerStudent(
        phoneNumber: String,
        remarkName: String
    ): Response<HttpEntity<UserBriefInfoBean>> {

        val map = AddressBookApi.createRegisterStudentParams(phoneNumber, remarkName)

        return api.registerStudent(map)
    }

    suspend fun updateStudentInfo(
        studentId: String,
        userAnnotation: String,
        remarkUserType: String
    ): Response<HttpEntity<String>> {

            // The student ID, annotation and remark type go through the back-user builder to the
            // updateBackUser endpoint. The reply body is a plain String rather than a bean.
            val map = AddressBookApi.createUpdateBackUserParams(studentId, userAnnotation, remarkUserType)

        return api.updateBackUser(map)
    }

    suspend fun studentCourseSchedule(
        studentID: String,
        courseStartTime: String,
        courseScheduleStatus: String,
        lookForward: String,
        pageSize: String
    ): Response<HttpEntity<CourseScheduleEntity>> {

        val map = AddressBookApi.createStudentCourseListParams(studentID, courseStartTime, courseScheduleStatus, lookForward, pageSize)

        // The student ID, start time, status, direction and page size are all sent as strings, so
        // any paging numbers must be formatted by the caller.
        return api.getStudentCourseSchedulesForOneLecture(map)
    }

    suspend fun learnSituationEdit(
        studentID: String,
        courseID: String,
        courseScheduleID: String,
        fileVoice: String,
        star: String,
        teacherComment: String
    ): Response<HttpEntity<NoData>> {

        val map = AddressBookApi.createLearnSituationEdiParams(studentID, courseID, courseScheduleID, fileVoice, star, teacherComment)

        return api.learnSituationEdit(map)
    }

    suspend fun requestDeleteContacts(userId: String, isStudent: Boolean): Response<HttpEntity<NoData>> {

        // Only the builder sees the isStudent flag, so how a student removal differs from another
        // contact removal is decided there.
        val map = AddressBookApi.createReqDeleteContactsParams(userId, isStudent)

        return api.requestDeleteContacts(map)
    }
}
