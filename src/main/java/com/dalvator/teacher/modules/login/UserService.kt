/*
 * Wraps a Retrofit-generated UserApi in suspend methods for login, registration, profile,
 * watermark, invitation and transaction requests. Each method gets its request parameters from a
 * matching static-style builder on UserApi, passes them to the matching UserApi call and returns
 * the raw Retrofit Response around an HttpEntity payload. The only state is the lazily created API
 * proxy, so the methods can be called in any order from any coroutine. Nothing here inspects
 * status codes or bodies. Network failures surface as exceptions from the suspend call, while HTTP
 * error codes come back inside the Response.
 */
package com.dalvator.teacher.modules.login

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.LecturerImageFile
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.modules.mine.bean.GradeEntity
import com.dalvator.teacher.modules.mine.bean.InviteHistoryResult
import com.dalvator.teacher.modules.mine.bean.InviteImageData
import com.dalvator.teacher.modules.mine.bean.InviteTransactionsResult
import com.dalvator.teacher.modules.mine.bean.InviteUserResult
import com.dalvator.teacher.modules.mine.bean.LecturerInfoBean
import com.dalvator.teacher.modules.mine.bean.MaterialEntity
import com.dalvator.teacher.modules.mine.bean.SubjectEntity
import com.dalvator.teacher.modules.mine.bean.WaterMarkBean
import com.dalvator.teacher.modules.mine.bean.WithdrawDetail
import com.dalvator.teacher.modules.teacher.TeacherHomeBean

import java.io.File

import retrofit2.Response
import retrofit2.Retrofit

class UserService(private val retrofit: Retrofit) {
    /**
     * The proxy is created on first use, so constructing the service does no Retrofit work. The
     * default synchronized lazy mode makes concurrent first calls share one proxy.
     */
    private val userApi by lazy {
        retrofit.create(UserApi::class.java)
    }

    /**
     * This is the only method whose return type is inferred from the UserApi call rather than
     * written out.
     */
    suspend fun getSelfDetailInfo() = userApi.getSelfDetailInfo(UserApi.createGetUserInfoParams())

    /**
     * verifyCode and loginByAuthCode below take the same phone number together with the code this
     * request sends.
     */
    suspend fun getAuthCode(phoneNumber: String, smsTemplate: String): Response<HttpEntity<ForLoginBean>> {
        var param = UserApi.createGetAuthCodeParams(phoneNumber, smsTemplate)
        return userApi.getAuthCode(param)
    }

    /**
     * Takes no arguments, so nothing here identifies the session; that is left to
     * createLogoutParams.
     */
    suspend fun logout(): Response<HttpEntity<String>> {
        var param = UserApi.createLogoutParams()
        return userApi.logout(param)
    }

    /**
     * The debug log carries only a fixed label, not the phone number or the code.
     */
    suspend fun loginByAuthCode(phoneNumber: String,authCode: String): Response<HttpEntity<LoginBean>> {
        Logger.d("登录loginByAuthCode")
        var param = UserApi.createloginByAuthCodeParams(phoneNumber,authCode)
        return userApi.loginByAuthCode(param)
    }

    /**
     * Goes through the same UserApi.loginByAuthCode call as the auth-code login, so it returns the
     * same LoginBean type; only the parameter builder differs.
     */
    suspend fun loginByPassword(phoneNumber: String,password: String): Response<HttpEntity<LoginBean>> {
        Logger.d("登录loginByPassword")
        var param = UserApi.createLoginByPasswordParams(phoneNumber,password)
        return userApi.loginByAuthCode(param)
    }

    /**
     * Also routed through UserApi.loginByAuthCode, with userId and token added to the parameters.
     * Unlike the other two login methods, it writes no debug log.
     */
    suspend fun loginByToken(phoneNumber: String,userId:String,token: String): Response<HttpEntity<LoginBean>> {
        var param = UserApi.createLoginByTokenParams(phoneNumber,userId,token)
        return userApi.loginByAuthCode(param)
    }

    /**
     * A successful reply carries NoData, so the outcome can be read only from the Response and the
     * HttpEntity status.
     */
    suspend fun verifyCode(phoneNumber: String, authCode: String): Response<HttpEntity<NoData>> {
        var param = UserApi.createVCodeParams(phoneNumber, authCode)
        return userApi.verifyCode(param)
    }

    suspend fun updateInvitationCode(invitationCode: String): Response<HttpEntity<NoData>> {
        val param = UserApi.createUpdateInvitationCodeParams(invitationCode)
        return userApi.updateInvitationCode(param)
    }

    /**
     * The File goes to createRegisterUserParams together with the phone and code. The call goes to
     * UserApi.registUser and answers with the same LoginBean type as the login methods.
     */
    suspend fun registerUser(mobilePhone: String, verificationCode: String, file: File): Response<HttpEntity<LoginBean>> {
        var param = UserApi.createRegisterUserParams(mobilePhone, verificationCode, file)
        return userApi.registUser(param)
    }

    /**
     * Returns a LecturerImageFile, the same reply type that updateLecturerInfo uses.
     */
    suspend fun updateUserImage(file: File): Response<HttpEntity<LecturerImageFile>> {
        var param = UserApi.createUploadUserImageParams(file)
        return userApi.updateUserImage(param)
    }

    /**
     * Every argument defaults to null, so a call with no arguments leaves the choice of user and
     * sections entirely to createRequestTeacherHomeParams.
     */
    suspend fun requestTeacherHomeInfo(
        userID: String? = null, mobilePhone: String? = null, isGetCourseInfo: Boolean? = null,
        isGetFeeds: Boolean? = null
    ): Response<HttpEntity<TeacherHomeBean>> {
        val param = UserApi.createRequestTeacherHomeParams(userID, mobilePhone, isGetCourseInfo, isGetFeeds)
        return userApi.getTeacherHomeInfo(param)
    }

    /**
     * All twenty arguments are optional and default to null, so callers can name just the fields
     * they change.
     */
    suspend fun uploadLectureProfile(newNickName: String? = null, teachYear: String? = null, region: String? = null,
                teachMaterial: String? = null, teachGrades: String? = null,goodSubjects: String? = null,
                description: String? = null, qualification: String? = null,education: String? = null,
                experience: String? = null, style: String? = null,idea: String? = null, achievements: String? = null,
                certificate: String? = null, evaluation: String? = null, courseDescription: String? = null, liveProfileBackgroundURL: String? = null,
                live_profile_background: String? = null,liveDefaultProfileURL: String? = null,
                live_default_profile: String? = null): Response<HttpEntity<NoData>> {
        // Arguments are passed by position, so this order must stay in step with
        // createLectureProfileParams. Swapping two String fields would still compile but would
        // send values under the wrong fields.
        val param = UserApi.createLectureProfileParams(newNickName, teachYear, region,
            teachMaterial, teachGrades,goodSubjects,description,qualification,education,experience,style,idea,
            achievements,certificate,evaluation,courseDescription,liveProfileBackgroundURL,live_profile_background,
            liveDefaultProfileURL,live_default_profile)
        return userApi.updateLectureProfile(param)
    }

    suspend fun getGoodVersion(hasMaterialTypes: String): Response<HttpEntity<MaterialEntity>> {
        val param = UserApi.createGetInfoParams(hasMaterialTypes)
        return userApi.getGoodVersion(param)
    }

    suspend fun getGrades(): Response<HttpEntity<GradeEntity>> {
        val param = UserApi.createGradeParams()
        return userApi.getGrades(param)
    }

    suspend fun getSubjects(): Response<HttpEntity<SubjectEntity>> {
        val param = UserApi.createSubjectsParams()
        return userApi.getSubjects(param)
    }

    suspend fun getWaterMarkConfig(): Response<HttpEntity<WaterMarkBean>> {
        val param = UserApi.createGetWaterMarkParams()
        return userApi.getWaterMarkConfig(param)
    }

    /**
     * waterMarkOn is typed String rather than Boolean and is passed unchanged, with content, to
     * createUpdateWaterMarkParams.
     */
    suspend fun updateWaterMarkConfig(waterMarkOn: String, content: String): Response<HttpEntity<String>> {
        val param = UserApi.createUpdateWaterMarkParams(waterMarkOn, content)
        return userApi.updateWaterMark(param)
    }

    /**
     * Builds its parameters with createBaseUserInfoParams and calls getInvitedUser. getInviteUser
     * below uses createInvitedUsersParams instead, and the two return different result types.
     */
    suspend fun getInvitedUsers(): Response<HttpEntity<InviteHistoryResult>> {
        val param = UserApi.createBaseUserInfoParams()
        return userApi.getInvitedUser(param)
    }

    suspend fun getUserAccount(): Response<HttpEntity<UserAccountBean>> {
        val param = UserApi.createGetUserAccountParams()
        return userApi.getUserAccount(param)
    }

    suspend fun getInviteUser(): Response<HttpEntity<InviteUserResult>> {
        val param = UserApi.createInvitedUsersParams()
        return userApi.getInviteUser(param)
    }

    /**
     * page and pageSize are passed through unchecked; a zero or negative value reaches the server
     * as is.
     */
    suspend fun getTransactionsForLecturer(page: Int, pageSize: Int): Response<HttpEntity<InviteTransactionsResult>> {
        val param = UserApi.createTransactionForLecturerParams(page, pageSize)
        return userApi.getTransactionForLecture(param)
    }

    suspend fun getLecturerInfo(): Response<HttpEntity<LecturerInfoBean>> {
        val param = UserApi.createLecturerInfoParams()
        return userApi.getLecturerInfo(param)
    }

    /**
     * Only isFeedCourseScheduleOn has a default of null. The other four must be supplied, though
     * each may be null.
     */
    suspend fun updateLecturerInfo(newNickName: String?, newDescription: String?,
                                   newUserContacts: String?,newProfileImage: String?,  isFeedCourseScheduleOn:Boolean?=null): Response<HttpEntity<LecturerImageFile>> {
        val param = UserApi.createUpdateLecturerParams(newNickName, newDescription, newUserContacts,newProfileImage,isFeedCourseScheduleOn)
        return userApi.updateLecturerInfo(param)
    }

    /**
     * Takes a pageSize and a nullable transactionID in place of a page number. The result is a
     * plain List of WithdrawDetail rather than a wrapper object.
     */
    suspend fun getTransactionsForLecturerAggregatedByDay(pageSize: Int, transactionID: String?): Response<HttpEntity<List<WithdrawDetail>>> {
        val param = UserApi.createTransactionsForLecturerAggregatedByDayParams(pageSize, transactionID)
        return userApi.getTransactionsForLecturerAggregatedByDay(param)
    }

    suspend fun createInviteImage(): Response<HttpEntity<InviteImageData>> {
        val param = UserApi.createInviteImage()
        return userApi.createInviteImage(param)
    }

    /**
     * The payload type is Any, so callers receive an untyped body and have to judge success from
     * the Response and the HttpEntity status.
     */
    suspend fun resetPassword(mobilePhone: String, vCode: String, password: String): Response<HttpEntity<Any>> {
        val param = UserApi.createResetPassword(mobilePhone, vCode, password)
        return userApi.resetPassword(param)
    }
}
