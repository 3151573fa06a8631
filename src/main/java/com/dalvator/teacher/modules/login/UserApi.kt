/*
 * Declares the Retrofit service for the teacher app's account features: verification-code,
 * password and token login, registration, profile and avatar updates, watermark settings,
 * invitations and the lecturer's transactions and balance. Each endpoint is a suspend function
 * that POSTs to a path under biz_hq/edu and returns a Response wrapping HttpEntity of the result
 * type. The companion object builds the matching arguments. Most builders start from
 * TeacherBaseApi's base parameter map, add endpoint-specific keys and hand the map to a
 * FormUrlEncoded method. The two multipart builders start from TeacherBaseApi's base
 * MultipartBody.Builder instead and feed the methods that take a MultipartBody.
 */
package com.dalvator.teacher.modules.login

import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.NoData
import com.dalvator.teacher.bean.LecturerImageFile
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.core.di.TeacherBaseApi
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.bean.GradeEntity
import com.dalvator.teacher.modules.mine.bean.InviteHistoryResult
import com.dalvator.teacher.modules.mine.bean.InviteImageData
import com.dalvator.teacher.modules.mine.bean.InviteTransactionsResult
import com.dalvator.teacher.modules.mine.bean.InviteUserResult
import com.dalvator.teacher.modules.mine.bean.LecturerInfoBean
import com.dalvator.teacher.modules.mine.bean.MaterialEntity
import com.dalvator.teacher.modules.mine.bean.SubjectEntity
import com.dalvator.teacher.modules.mine.bean.TeacherDetailBean
import com.dalvator.teacher.modules.mine.bean.WaterMarkBean
import com.dalvator.teacher.modules.mine.bean.WithdrawDetail
import com.dalvator.teacher.modules.teacher.TeacherHomeBean
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Retrofit turns each method into a POST. For FormUrlEncoded methods, every map entry becomes one
 * URL-encoded form field. A method returning Response does not throw on non-2xx HTTP codes, so
 * callers must check the status and the HttpEntity payload. Several paths are shared by more than
 * one method: getCategories, getLecturerInfo, updateLecturerInfo and updateProfile. In those cases
 * only the parameters sent and the declared result type tell the calls apart.
 */
interface UserApi {

    /**
     * 通过验证码登陆
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/user/loginCheck")
    suspend fun loginByAuthCode(@FieldMap params: Map<String, String>): Response<HttpEntity<LoginBean>>

    /**
     * 登出
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/ssoLogout")
    suspend fun logout(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/sendVerificationCode")
    suspend fun getAuthCode(@FieldMap params: Map<String, String>): Response<HttpEntity<ForLoginBean>>

    /**
     * 获取年级
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getCategories")
    suspend fun getGrades(@FieldMap params: Map<String, String>): Response<HttpEntity<GradeEntity>>

    /**
     * 获取科目
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getCategories")
    suspend fun getSubjects(@FieldMap params: Map<String, String>): Response<HttpEntity<SubjectEntity>>

    /**
     * 优质版本
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/courses/getCategories")
    suspend fun getGoodVersion(@FieldMap params: Map<String, String>): Response<HttpEntity<MaterialEntity>>

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v2/user/getLecturerInfo")
    suspend fun getLecturerInfo(@FieldMap params: Map<String, String>): Response<HttpEntity<LecturerInfoBean>>

    /**
     * 资料项--除了头像
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/user/updateLecturerInfo")
    suspend fun updateLecturerInfo(@FieldMap params: Map<String, String>): Response<HttpEntity<LecturerImageFile>>

    /**
     * 注册
     */
    @POST("biz_hq/edu/user/registerUser")
    suspend fun registUser(@Body params: MultipartBody): Response<HttpEntity<LoginBean>>

    /**
     *  获取用户信息
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v2/user/getLecturerInfo")
    suspend fun getTeacherHomeInfo(@FieldMap params: Map<String, String>): Response<HttpEntity<TeacherHomeBean>>

    /**
     * 上传用户头像
     */
    @Headers("ignoreBody:true")
    @POST("biz_hq/edu/v1/user/updateLecturerInfo")
    suspend fun updateUserImage(@Body params: MultipartBody): Response<HttpEntity<LecturerImageFile>>

    /**
     * 获取水印配置
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/getWaterMarkConfig")
    suspend fun getWaterMarkConfig(@FieldMap params: Map<String, String>): Response<HttpEntity<WaterMarkBean>>

    /**
     * 更新水印配置
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/updateWaterMarkConfig")
    suspend fun updateWaterMark(@FieldMap params: Map<String, String>): Response<HttpEntity<String>>

    /**
     * Returns NoData, so only the response status and envelope carry the outcome.
     * createVCodeParams builds a map with mobilePhone and verificationCode on top of the base
     * parameters.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/verifyCode")//修改账户信息时，以短信验证码方式，并未真正登录
    suspend fun verifyCode(@FieldMap params: Map<String, String>): Response<HttpEntity<NoData>>

    /**
     * 更新账户基本信息
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/updateProfile")
    suspend fun updateLectureProfile(@FieldMap params: Map<String, String>): Response<HttpEntity<NoData>>

    /**
     * Form POST that decodes the reply as TeacherDetailBean. None of the shown builders adds keys
     * for it, so it can be called with the base parameters alone.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/getSelfDetailInfo")
    suspend fun getSelfDetailInfo(@FieldMap params: Map<String, String>): Response<HttpEntity<TeacherDetailBean>>

    /**
     * Uses the same updateProfile path as updateLectureProfile. The request is an invitation-code
     * change only because createUpdateInvitationCodeParams sends tokenPassed plus invitationCode
     * and none of the profile keys.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/updateProfile")
    suspend fun updateInvitationCode(@FieldMap params: Map<String, String>): Response<HttpEntity<NoData>>

    /**
     * 获得课堂交易记录
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/trade/getTransactionsForLecturer")
    suspend fun getTransactionForLecture(@FieldMap params: Map<String, String>): Response<HttpEntity<InviteTransactionsResult>>

    /**
     * 获得用户被邀请记录
     */

    @FormUrlEncoded
    @POST("biz_hq/edu/v1/user/getInvitedUsers")
    suspend fun getInvitedUser(@FieldMap params: Map<String, String>): Response<HttpEntity<InviteHistoryResult>>

    /**
     * 邀请历史
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/trade/getInvitedUsers")
    suspend fun getInviteUser(@FieldMap params: Map<String, String>): Response<HttpEntity<InviteUserResult>>

    /**
     * Reads the account under the trade path. createGetUserAccountParams adds nothing to the base
     * parameters.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/trade/getUserAccount")
    suspend fun getUserAccount(@FieldMap params: Map<String, String>): Response<HttpEntity<UserAccountBean>>

    /**
     * Unlike the other endpoints, the payload is a bare List of WithdrawDetail rather than a
     * wrapper object. Paging keys come from createTransactionsForLecturerAggregatedByDayParams.
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/v1/trade/getTransactionsForLecturerAggregatedByDay")
    suspend fun getTransactionsForLecturerAggregatedByDay(@FieldMap params: Map<String, String>): Response<HttpEntity<List<WithdrawDetail>>>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/resetPassword")
    suspend fun resetPassword(@FieldMap params: Map<String, String>): Response<HttpEntity<Any>>

    /**
     * 获取邀请图片
     */
    @FormUrlEncoded
    @POST("biz_hq/edu/user/createInviteImage")
    suspend fun createInviteImage(@FieldMap params: Map<String, String>): Response<HttpEntity<InviteImageData>>

    /**
     * Parameter builders for the endpoints above. Each public builder gets its starting map or
     * multipart builder from one of the two private helpers and then adds its own entries. Map.put
     * replaces an existing value, so a key set here overrides the same key if the base map already
     * holds it.
     */
    companion object {

        /**
         * 构建基本参数
         */
        private fun createBaseParams(): MutableMap<String, String> {
            // Declared as MutableMap so the builders below can put into it. They expose the result
            // only as a read-only Map.
            return TeacherBaseApi.createBaseParams()
        }

        /*
         * 构建基本Body参数*/
        private fun createBaseBuilder(): MultipartBody.Builder {
            // The multipart counterpart of createBaseParams. The two MultipartBody builders add
            // their parts to this builder before calling build.
            return TeacherBaseApi.createBaseBuilder()
        }

        /**
         * 短信验证码
         */
        fun createVCodeParams(phone: String, code: String): Map<String, String> {
            // Adds mobilePhone and verificationCode to the base map. A later put with either key
            // would replace these values.
            val map = createBaseParams()
            map.put("mobilePhone", phone)
            map.put("verificationCode", code)
            return map
        }

        /**
         * 通过手机号获取用户信息
         */
        fun createGetUserInfoParams(): Map<String, String> {
            // Sends the base parameters unchanged. Nothing here identifies the phone number
            // despite the doc comment, so any user identification must come from the base map.
            return createBaseParams()
        }

        /**
         * 登出的参数
         */
        fun createLogoutParams(): Map<String, String> {
            return createBaseParams()
        }

        /**
         * 生成获取验证码需要的参数
         *
         * @param phoneNumber 电话号码
         * @param smsTemplate 短信模版 3：登录用的 6:表示修改密码 1：注册
         */
        fun createGetAuthCodeParams(phoneNumber: String, smsTemplate: String): Map<String, String> {
            // smsTemplate is passed through as given, with no check against the values listed in
            // the doc comment. An unexpected string goes to the server unchanged.
            val map = createBaseParams()
            map.put("mobilePhone", phoneNumber)
            map.put("smsTemplate", smsTemplate)
            return map
        }

        /**
         * 生成获取账户余额的参数
         */
        fun createGetUserAccountParams(): Map<String, String> {
            return createBaseParams()
        }

        /**
         * 生成通过验证码注册需要的参数
         */
        fun createRegistByAuthCode(phoneNumber: String, authCode: String): Map<String, String> {
            // Only the phone and code come from the caller. Grade, schoolID, userNickName and
            // userType are fixed values written into every map this builder produces.
            val map = createBaseParams()
            map.put("mobilePhone", phoneNumber)
            map.put("verificationCode", authCode)
            // These are fixed string literals, not derived from user input, so every registration
            // built here sends identical values for them.
            map.put("grade", "1")
            map.put("schoolID", "1")
            map.put("userNickName", "暂无昵称")
            map.put("userType", "8")
            return map
        }

        /**
         * 生成通过验证码登陆需要的参数
         */
        fun createloginByAuthCodeParams(phoneNumber: String, authCode: String): Map<String, String> {
            // The three login builders share mobilePhone, fromStudentPoint "0" and
            // loginForUserType "8". They differ only in loginMode and the credential key:
            // verificationCode here, passwordStr for password login, userID plus tokenPassed for
            // token login.
            val map = createBaseParams()
            map.put("mobilePhone", phoneNumber)
            map.put("loginMode", "1")//验证码登录 1
            map.put("fromStudentPoint", "0")//是否是学生端登录 0:教师端 2：学生端
            map.put("verificationCode", authCode)
            map.put("loginForUserType", "8")
            return map
        }

        /**
         * 生成通过密码登陆需要的参数
         */
        fun createLoginByPasswordParams(phoneNumber: String, password: String): Map<String, String> {
            // The password is sent as the form field passwordStr exactly as given, with no hashing
            // or trimming in this builder.
            val map = createBaseParams()
            map.put("mobilePhone", phoneNumber)
            //1：验证码登录 3：密碼登錄 2：直接用token登录（注册完成后）
            map.put("loginMode", "3")
            map.put("fromStudentPoint", "0")
            map.put("passwordStr", password)
            map.put("loginForUserType", "8")
            return map
        }

        /**
         * 在注册或重新登录后获取用户信息的参数
         */
        fun createLoginByTokenParams(phoneNumber: String, userId: String, token: String): Map<String, String> {
            // Takes the userId and token from the caller, unlike createLectureProfileParams, which
            // reads the token from LoginManager itself.
            val map = createBaseParams()
            map.put("mobilePhone", phoneNumber)
            map.put("loginMode", "2")//1：验证码登录 2：直接用token登录（注册完成后）
            map.put("fromStudentPoint", "0")
            map.put("userID", userId)
            map.put("loginForUserType", "8")
            // The token goes out as tokenPassed, the same key name the profile and invitation-code
            // builders use for LoginManager's stored token.
            map.put("tokenPassed", token)
            return map
        }

        /**
         * 完善基本资料信息
         *
         * @param newNickName 新的昵称
         * @param teachYear 教龄
         * @param region 地区
         * @param teachMaterial 教材
         * @param teachGrades 年级
         * @param goodSubjects 科目
         * @param descriptionText 描述信息
         * @param qualification 教师资格证
         * @param education 学历认证
         * @param experience 从教经验
         * @param style 教学风格
         * @param idea 教育理念
         * @param achievements 人生成就
         * @param certificate 证书信息
         * @param evaluation 综合评价
         * @param courseDescription 课堂介绍
         * @param live_profile_background  直播封面背景
         * @param live_default_profile  直播简介视频
         */
        fun createLectureProfileParams(newNickName: String? = null,
                                       teachYear: String? = null,
                                       region: String? = null,
                                       teachMaterial: String? = null,
                                       teachGrades: String? = null,
                                       goodSubjects: String? = null,
                                       descriptionText: String? = null,
                                       qualification: String? = null,
                                       education: String? = null,
                                       experience: String? = null,
                                       style: String? = null,
                                       idea: String? = null,
                                       achievements: String? = null,
                                       certificate: String? = null,
                                       evaluation: String? = null,
                                       courseDescription: String? = null,
                                       liveProfileBackgroundURL: String? = null,
                                       live_profile_background: String? = null,
                                       liveDefaultProfileURL: String? = null,
                                       live_default_profile: String? = null
        ): Map<String, String> {
            // Reads the stored token at call time, so a map built before login or after logout
            // carries whatever getUserToken returns then. Every optional argument follows the same
            // rule below: null or "" leaves its key out, so this builder cannot clear a field on
            // the server. For example, newNickName = "Li" with teachYear = "" gives the base keys
            // plus tokenPassed and newNickName only.
            val map = createBaseParams()
            map.put("tokenPassed", LoginManager.getUserToken())
            if (!newNickName.isNullOrEmpty()) {
                map.put("newNickName", newNickName)
            }
            if (!teachYear.isNullOrEmpty()) {
                map.put("teachYear", teachYear)
            }
            if (!region.isNullOrEmpty()) {
                map.put("region", region)
            }
            if (!teachMaterial.isNullOrEmpty()) {
                map.put("teachMaterial", teachMaterial)
            }
            if (!teachGrades.isNullOrEmpty()) {
                map.put("teachGrades", teachGrades)
            }
            if (!goodSubjects.isNullOrEmpty()) {
                map.put("goodSubjects", goodSubjects)
            }
            // For example, a description of say "hi" is sent as {"text":"say \"hi\""}. Every other
            // field is sent as a raw string.
            if (!descriptionText.isNullOrEmpty()) {
                // 以 {"text": ...} 的JSON形式提交，描述中的引号等字符需转义
                map.put("description", JSONObject().put("text", descriptionText).toString())
            }
            if (!qualification.isNullOrEmpty()) {
                map.put("qualification", qualification)
            }
            if (!education.isNullOrEmpty()) {
                map.put("education", education)
            }
            if (!experience.isNullOrEmpty()) {
                map.put("experience", experience)
            }
            if (!style.isNullOrEmpty()) {
                map.put("style", style)
            }
            if (!idea.isNullOrEmpty()) {
                map.put("idea", idea)
            }
            if (!achievements.isNullOrEmpty()) {
                map.put("achievements", achievements)
            }
            if (!certificate.isNullOrEmpty()) {
                map.put("certificate", certificate)
            }
            if (!evaluation.isNullOrEmpty()) {
                map.put("evaluation", evaluation)
            }
            if (!courseDescription.isNullOrEmpty()) {
                map.put("courseDescription", courseDescription)
            }
            // The URL and non-URL forms of the live background and live profile are independent
            // keys, so passing both sends both.
            if (!liveProfileBackgroundURL.isNullOrEmpty()) {
                map.put("liveProfileBackgroundURL", liveProfileBackgroundURL)
            }
            if (!live_profile_background.isNullOrEmpty()) {
                map.put("live_profile_background", live_profile_background)
            }
            if (!liveDefaultProfileURL.isNullOrEmpty()) {
                map.put("liveDefaultProfileURL", liveDefaultProfileURL)
            }
            if (!live_default_profile.isNullOrEmpty()) {
                map.put("live_default_profile", live_default_profile)
            }
            return map
        }

        /**
         * 根据userToken获取用户个人-信息
         *
         * @param hasMaterialTypes 是否包含教材类型信息
         */
        fun createGetInfoParams(hasMaterialTypes: String): Map<String, String> {
            val map = createBaseParams()
            map.put("hasMaterialTypes", hasMaterialTypes)
            return map
        }

        /**
         *  获取个人-首页信息
         *
         * @param userID 用户id
         * @param mobilePhone 手机号
         * @param isGetCourseInfo 是否获取课程信息
         * @param isGetFeeds 是否获取feeds信息
         */
        fun createRequestTeacherHomeParams(userID: String? = null, mobilePhone: String? = null,
                                           isGetCourseInfo: Boolean? = null,
                                           isGetFeeds: Boolean? = null): Map<String, String> {
            // The caller's userID is sent under the key lectureUserID. A null or empty userID or
            // mobilePhone is simply omitted.
            val map = createBaseParams()
            if (!userID.isNullOrEmpty()) {
                map.put("lectureUserID", userID)
            }
            if (!mobilePhone.isNullOrEmpty()) {
                map.put("mobilePhone", mobilePhone)
            }
            // The Boolean arguments are three-valued. true sends "1", false sends "0", and null
            // sends no key at all, leaving the default to the server.
            if (isGetCourseInfo == true) {
                map.put("courseSchedulesUnstarted", "1")
            }
            if (isGetCourseInfo == false) {
                map.put("courseSchedulesUnstarted", "0")
            }
            if (isGetFeeds == true) {
                map.put("userFeeds", "1")
            }
            if (isGetFeeds == false) {
                map.put("userFeeds", "0")
            }
            return map
        }

        /**
         * 创建获取年级Params
         */
        fun createGradeParams(): Map<String, String> {
            val map = createBaseParams()
            map.put("hasGrades", "1")
            return map
        }

        /**
         * 创建获取科目Params
         */
        fun createSubjectsParams(): Map<String, String> {
            val map = createBaseParams()
            map.put("hasSubjects", "1")
            return map
        }

        /**
         * 创建更新用户头像params
         */
        fun createUploadUserImageParams(file: File): MultipartBody {
            // If the file does not exist, no image part is added. The body then holds only the
            // base parts and the request still goes out.
            val builder = createBaseBuilder()
            if (file.exists()) {
                // The upload file name is the file's name with ".jpg" appended, so a file named
                // head is uploaded as head.jpg. The MIME type is always image/jpeg, whatever the
                // file actually contains.
                builder.addFormDataPart("profile_image", file.name + ".jpg", file.asRequestBody("image/jpeg".toMediaType()))
            }
            // OkHttp's MultipartBody.Builder defaults to multipart/mixed. Setting FORM before
            // build makes the request multipart/form-data.
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        /**
         * 注册用户
         * @param mobilePhone  手机号
         * @param verificationCode 验证码
         * @param file 头像文件
         */
        fun createRegisterUserParams(mobilePhone: String, verificationCode: String, file: File?): MultipartBody {
            // The avatar is optional. A null or missing file skips the image part, but the phone,
            // userType and code parts are always added.
            val builder = createBaseBuilder()
            if (file != null && file.exists()) {
                // The upload name is head_image_ followed by the current epoch milliseconds and
                // .jpg. It never uses the local file's name.
                builder.addFormDataPart("profile_image", "head_image_${System.currentTimeMillis()}.jpg", file.asRequestBody("image/jpeg".toMediaType()))
            }
            builder.addFormDataPart("mobilePhone", mobilePhone)
            builder.addFormDataPart("userType", "8")
            builder.addFormDataPart("verificationCode", verificationCode)
            builder.setType(MultipartBody.FORM)
            return builder.build()
        }

        /**
         * 获取水印配置的参数
         */
        fun createGetWaterMarkParams(): Map<String, String> {
            return createBaseParams()
        }

        /**
         * 更新水印配置的参数
         */
        fun createUpdateWaterMarkParams(waterMarkOn: String, waterMarkContents: String): Map<String, String> {
            // Both values are passed through as given. Any encoding of the on/off flag or of the
            // contents is up to the caller.
            val map = createBaseParams()
            map.put("waterMarkOn", waterMarkOn)
            map.put("waterMarkContents", waterMarkContents)
            return map
        }

        /**
         * 通过UserToken获取用户基本资料信息
         */
        fun createBaseUserInfoParams(): Map<String, String> {
            return createBaseParams()
        }

        /**
         * 更新邀请码
         */
        fun createUpdateInvitationCodeParams(invitationCode: String): Map<String, String> {
            // Like createLectureProfileParams, this reads LoginManager's token at call time rather
            // than taking it as an argument.
            val map = createBaseParams()
            map.put("tokenPassed", LoginManager.getUserToken())
            map.put("invitationCode", invitationCode)
            return map
        }

        fun createTransactionForLecturerParams(page: Int, pageSize: Int): Map<String, String> {
            val map = createBaseParams()
            // page and pageSize are sent as decimal strings, so page 2 with pageSize 20 sends "2"
            // and "20". Neither value is range-checked here, so zero or negative numbers go
            // through.
            map.put("transactionType", "11"/*包括收益和提现*/)
            map.put("page", page.toString())
            map.put("pageSize", pageSize.toString())
            return map
        }

        // Has no arguments and sends only the base parameters, so paging or filtering for the
        // invited-user endpoints cannot be set through this builder.
        fun createInvitedUsersParams(): Map<String, String> {
            return createBaseParams()
        }

        /**
         * 讲师根据id获取讲师信息
         */
        fun createLecturerInfoParams(): Map<String, String> {
            // Asks for the signed-in lecturer's own record by sending LoginManager's current user
            // id as lectureUserID. The id is read each time the map is built.
            val map = createBaseParams()
            map.put("lectureUserID", LoginManager.getUserId())
            return map
        }

        /**
         * 更新讲师基本信息
         */
        fun createUpdateLecturerParams(
                newNickName: String?,
                newDescription: String?,
                newUserContacts: String?,
                newProfileImage: String?,
                isFeedCourseScheduleOn: Boolean? = null
        ): Map<String, String> {
            // Renames keys for the server: newNickName goes out as userNickName and newDescription
            // as description, both skipped when null or empty.
            val map = createBaseParams()
            if (!newNickName.isNullOrEmpty()) {
                map.put("userNickName", newNickName)
            }
            if (!newDescription.isNullOrEmpty()) {
                map.put("description", newDescription)
            }
            if (!newDescription.isNullOrEmpty()) {
                map.put("description", newDescription)
            }
            if (!newUserContacts.isNullOrEmpty()) {
                map.put("userContacts", newUserContacts)
            }
            if (!newProfileImage.isNullOrEmpty()) {
                map.put("profile_image", newProfileImage)
            }
            // Like the Booleans in createRequestTeacherHomeParams, null omits
            // feedCourseScheduleOn, while true and false send "1" and "0".
            if (isFeedCourseScheduleOn != null) {
                if (isFeedCourseScheduleOn) {
                    map.put("feedCourseScheduleOn", "1")
                } else {
                    map.put("feedCourseScheduleOn", "0")
                }
            }
            return map
        }

        /**
         * 按天聚合课堂交易记录
         */
        fun createTransactionsForLecturerAggregatedByDayParams(pageSize: Int, transactionID: String?): Map<String, String> {
            // pageSize is always sent. transactionID is sent only when it is non-null.
            val map = createBaseParams()
            map.put("pageSize", pageSize.toString())
            // Only null is filtered here. An empty transactionID is still sent as an empty field,
            // unlike the isNullOrEmpty checks in the other builders.
            transactionID?.let { map.put("transactionID", it) }
            return map
        }

        /**
         * 重置密码
         * @param mobilePhone  手机号
         * @param vCode 验证码
         * @param password 密码
         */
        fun createResetPassword(mobilePhone: String, vCode: String, password: String): Map<String, String> {
            // Uses phoneNumber, vCode and password as key names instead of the mobilePhone and
            // verificationCode used by the other builders. All three values are sent as given.
            val map = createBaseParams()
            map.put("phoneNumber", mobilePhone)
            map.put("vCode", vCode)
            map.put("password", password)
            return map
        }

        /**
         * 获取邀请图片
         */
        fun createInviteImage(): Map<String, String> {
            // Sends only the base parameters. Which invite image comes back depends solely on what
            // that map carries.
            return createBaseParams()
        }
    }


}
