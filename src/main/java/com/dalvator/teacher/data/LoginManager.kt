/*
 * Keeps the signed-in teacher's account, profile and selected organisation in memory and mirrors
 * each one to the KV store as JSON, so that init() can restore them after a restart.
 * saveLoginInfo() has to run, or init() has to restore the account, before any role or
 * organisation lookups. Those lookups build their keys from getUserId(), so each user's roles and
 * chosen organisation are stored apart. Reads use the memory copy first, and some also fall back
 * to KV. The permission checks and the name or avatar getters combine these cached beans.
 */
package com.dalvator.teacher.data

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.modules.login.AccountDetails
import com.dalvator.teacher.modules.login.LoginBean
import com.dalvator.teacher.modules.login.OrgBean
import com.dalvator.teacher.modules.login.OrgRoles
import com.dalvator.teacher.modules.mine.bean.LecturerInfoBean
import com.dalvator.teacher.modules.mine.bean.TeacherDetailBean

import java.lang.reflect.Type

object LoginManager {

    /**
     * Account, detail and lecturer keys are global, while the roles, selected-role and org-info
     * keys get the user id appended by their key helpers.
     */
    private const val KEY_ACCOUNT_ENTITY = "KEY_ACCOUNT_ENTITY_DATA"
    private const val KEY_SELF_DETAIL_INFO_ENTITY = "KEY_SELF_DETAIL_INFO_ENTITY"
    private const val KEY_SELF_LECTURE_INFO_ENTITY = "KEY_SELF_LECTURE_INFO_ENTITY"
    private const val KEY_ALL_ROLES = "key_all_roles"
    private const val KEY_SELECT_ROLES = "Key_Select_roles"
    private const val KEY_ORG_INFO = "key_org_info"
    private const val KEY_IS_NEED_GUIDE = "key_is_need_guide"

    /**
     * Source of the user id, token and account flags; stays null until saveLoginInfo() or a
     * successful init().
     */
    private var userInfo: LoginBean? = null

    /**
     * 是否需要显示创建课程引导（课程页显示引导而不是课程列表）
     */
    fun isNeedGuide(): Boolean = KV.get(KEY_IS_NEED_GUIDE, false)

    fun setIsNeedGuide(isNeedGuide: Boolean) {
        KV.set(KEY_IS_NEED_GUIDE, isNeedGuide)
    }

    /**
     * Memory copy of the self-detail bean; getUserName() and getUserImageUrl() try it after the
     * lecturer bean.
     */
    private var mSelfDetailBean: TeacherDetailBean? = null
    private var mSelfLecturerInfoBean: LecturerInfoBean? = null

     fun saveLoginInfo(loginBean: LoginBean?, isLoginByToken: Boolean = false) {
        if (loginBean == null) {
            return
        }
        // userInfo must be set before saveUserAllRoles(), because its key is built from this
        // login's user id.
        userInfo = loginBean
        KV.set(KEY_ACCOUNT_ENTITY, loginBean.toJson())
        // A token re-login keeps the cached profile beans; any other login drops them so a
        // previous user's profile cannot show.
        if (!isLoginByToken) {
            KV.clear(KEY_SELF_DETAIL_INFO_ENTITY)
            KV.clear(KEY_SELF_LECTURE_INFO_ENTITY)
            mSelfDetailBean = null
            mSelfLecturerInfoBean = null
        }
        // An empty or null org list skips saving, so roles saved earlier under this user's key
        // stay as they were.
        if (!userInfo!!.accountDetails.orgs.isNullOrEmpty()) {
            saveUserAllRoles(userInfo!!.accountDetails.orgs)
        }
    }

    fun saveSelfDetailInfo(detail: TeacherDetailBean?) {
        if (detail == null) {
            return
        }
        KV.set(KEY_SELF_DETAIL_INFO_ENTITY, detail.toJson())
        // Gson builds a new object from the JSON, so the cached bean does not share state with the
        // caller's instance.
        mSelfDetailBean = try {
            val gson = Gson()
            gson.fromJson(gson.toJson(detail), TeacherDetailBean::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
    }

    fun saveSelfLecturerInfo(infoBean: LecturerInfoBean?) {
        if (infoBean == null) {
            return
        }

        val json = infoBean.toJson()
        KV.set(KEY_SELF_LECTURE_INFO_ENTITY, json)

        // Only a non-empty JSON is parsed; a parse failure caches null rather than throwing.
        if (json.isNotEmpty()){
            mSelfLecturerInfoBean  = try {
                Gson().fromJson(json, LecturerInfoBean::class.java)
            }catch (e: Exception){
                null
            }
        }

        Logger.d("testdev 更新后 ${mSelfLecturerInfoBean?.lecturerUserInfo?.userContacts}  get=${getUserContacts()}")
    }

    private fun saveUserAllRoles(allData: ArrayList<OrgRoles>?) {
        if (allData.isNullOrEmpty()) {
            KV.clear(getAllRolesKey())
        } else {
            KV.set(getAllRolesKey(), allData.toJson())
        }
    }

    /**
     * A missing entry is read as "", and that, like malformed JSON, gives null here.
     */
    fun getOrgs(): List<OrgRoles>? {
        val json = KV.get(getAllRolesKey(), "")
        return try {
            val type: Type = object : TypeToken<List<OrgRoles>?>() {}.type
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }


    /**
     * ------------------------------------------------------------
     *                      所在机构信息 start
     * ------------------------------------------------------------
     */
    private fun getAllRolesKey(): String {
        // With no user loaded, getUserId() is "", so the key becomes the bare prefix.
        return KEY_ALL_ROLES + getUserId()
    }

    /**
     * Writes to KV and memory together so that getSelectOrgId() does not reload a stale value.
     */
    fun saveSelectRoles(roleId: String) {
        KV.set(getSelectRolesSaveKey(), roleId)
        mSelectOrgId = roleId
    }

    /**
     * Lazily loaded; null or "" makes getSelectOrgId() read KV again on every call.
     */
    private var mSelectOrgId: String? = null

    fun getSelectOrgId(): String {
        if (mSelectOrgId.isNullOrEmpty()) {
            // Reads under the current user's key; if nothing is stored the result is "".
            mSelectOrgId = KV.get(getSelectRolesSaveKey(), "")
        }
        return mSelectOrgId ?: ""
    }

    private fun getSelectRolesSaveKey(): String {
        return KEY_SELECT_ROLES + getUserId()
    }

    /**
     * Passing null removes the stored org info as well as the memory copy.
     */
    fun saveSelectOrgInfo(roleInfo: OrgRoles?) {
        mSelectOrgInfo = roleInfo
        if (roleInfo == null) {
            KV.clear(getSelectOrgInfoKey())
        } else {
            KV.set(getSelectOrgInfoKey(), roleInfo.toJson())
        }
    }

    /**
     * Read by getSelectOrgInfo(); only a non-null value stops later calls from reading KV again.
     */
    private var mSelectOrgInfo: OrgRoles? = null

    fun isEnableIndividual(): Boolean {
        if (userInfo?.accountDetails?.individual.isNullOrEmpty()){
            return false
        }
        // Only the exact string "1" enables individual mode.
        return userInfo?.accountDetails?.individual == "1"
    }

    fun getSelectOrgInfo(): OrgRoles? {
        mSelectOrgInfo?.let {
            return it
        }
        // A missing or unparsable entry leaves the cache null, so the next call tries KV again.
        val json = KV.get(getSelectOrgInfoKey(), "")
        mSelectOrgInfo = try {
            Gson().fromJson(json, OrgRoles::class.java)
        } catch (e: Exception) {
            null
        }
        return mSelectOrgInfo
    }

    private fun getSelectOrgInfoKey(): String {
        return KEY_ORG_INFO + getUserId()
    }

    /**
     * The id "0" marks the user's own (personal) organisation; "" (nothing chosen) is not counted
     * as personal.
     */
    fun isMySelfOrg() = getSelectOrgId() == "0"
    fun isSaveSelectOrg() = getSelectOrgId().trim().isNotEmpty()

    /**
     * True only for a chosen non-personal org whose roles include lecturer but neither admin nor
     * teaching assistant; for example, a lecturer who is also an assistant gives false.
     */
    fun isOnlyOrgLecturer(): Boolean {
        if (isMySelfOrg()) {
            return false
        }
        getSelectOrgInfo()?.let {
            if (it.isAdmin()) {
                return false
            }

            if (it.isTeachingAssistant()) {
                return false
            }

            if (it.isLecturer()) {
                return true
            }
        }
        return false
    }

    // 角色权限判断
    fun getRolesPurview(): Triple<Boolean, Boolean, Boolean>? {
        // The result is (can teach, is lecturer, can follow); the third value is always true.
        var isCanTeaching = false
        var isLecturer = false
        var isCanFollow = true
        // Also taken when no org has been chosen ("" is not "0"), and then a missing org info
        // returns null instead of a triple.
        if (!isMySelfOrg()) {
            getSelectOrgInfo()?.let {
                if (it.isAdmin()) {
                    isCanTeaching = true
                    isLecturer = true
                } else if (it.isTeachingAssistant() && it.isLecturer()) {
                    isCanTeaching = true
                    isLecturer = true
                } else if (it.isTeachingAssistant()) {
                    isCanTeaching = true
                } else if (it.isLecturer()) {
                    isLecturer = true
                }
            } ?: return null
        } else {
            isCanTeaching = true
            isLecturer = true
        }
        return Triple(isCanTeaching, isLecturer, isCanFollow)
    }

    /**
     * ------------------------------------------------------------
     *                      所在机构信息 end
     * ------------------------------------------------------------
     */

    fun cleanLoginInfo() {
        // Must run before userInfo is cleared, since the key depends on the current user id; the
        // all-roles and org-info entries for this user stay in KV.
        KV.clear(getSelectRolesSaveKey())
        userInfo = null
        mSelfDetailBean = null
        mSelfLecturerInfoBean = null
        mSelectOrgId = null
        mSelectOrgInfo = null
        KV.clear(KEY_ACCOUNT_ENTITY)
        KV.clear(KEY_SELF_DETAIL_INFO_ENTITY)
        KV.clear(KEY_SELF_LECTURE_INFO_ENTITY)
    }

    /**
     * Each entry is parsed on its own, so one corrupt entry leaves only that field null. Call it
     * before reading any user data after a restart.
     */
    fun init() {
        try {
            val user = KV.get(KEY_ACCOUNT_ENTITY, "")
            if (user.isNotEmpty()) {
                userInfo = try {
                    Gson().fromJson(user, LoginBean::class.java)
                } catch (e: Exception) {
                    null
                }
            }

            val detail = KV.get(KEY_SELF_DETAIL_INFO_ENTITY, "")
            if (detail.isNotEmpty()){
                mSelfDetailBean = try {
                    Gson().fromJson(detail, TeacherDetailBean::class.java)
                } catch (e: Exception) {
                    null
                }
            }

            val lecturerInfo = KV.get(KEY_SELF_LECTURE_INFO_ENTITY, "")
             if (lecturerInfo.isNotEmpty()){
                 mSelfLecturerInfoBean = try {
                     Gson().fromJson(lecturerInfo, LecturerInfoBean::class.java)
                 } catch (e: Exception) { null }
             }

        } catch (e: Exception) {
        }
    }

    /**
     * Both a user id and a token must be non-empty.
     */
    fun isLoggedIn(): Boolean {
        return getUserId().isNotEmpty() && getUserToken().isNotEmpty()
    }

    fun getUserId(): String = getUserInfo()?.accountDetails?.user_id ?: ""

    /**
     * Falls back to Teacher when no account or user type is present.
     */
    fun getUserType(): AccountDetails.OrgMemberType = getUserInfo()?.accountDetails?.userType ?: AccountDetails.OrgMemberType.Teacher

    fun getUserToken(): String = getUserInfo()?.tokenStatus?.token ?: ""

    fun getInvitationQrcodeUrl(): String? = getUserInfo()?.accountDetails?.invitation_qrcode_url

    fun getUserInfo(): LoginBean? = userInfo

    /**
     * 判断当前用户是否是企业用户
     */
    fun isOrgUser(): Boolean {
        val userType: Int = userInfo?.accountDetails?.user_type ?: 0
        // The user is an org user when user_type contains all bits of either the management mask
        // or the assistant mask, and the account also has an org id other than "0".
        val isOrg = ((userType and AccountDetails.USER_TYPE_ORG_MANAGEMENT) == AccountDetails.USER_TYPE_ORG_MANAGEMENT) || ((userType and AccountDetails.USER_TYPE_ORG_ASSISTANT) == AccountDetails.USER_TYPE_ORG_ASSISTANT)
        val isHasOrgId = getOrgId() != "0"
        return isOrg && isHasOrgId
    }

    /**
     * isSelf = true always gives "0"; otherwise a null or empty org_id also maps to "0".
     */
    fun getOrgId(isSelf: Boolean = false): String {
        var orgId = "0"
        if (!isSelf) {
            orgId = if (userInfo?.accountDetails?.org_id.isNullOrEmpty()) "0" else userInfo?.accountDetails?.org_id!!
        }
        return orgId
    }


    /**
     * 如果返回的 token :  null,空字符串.则是无效的的.反之有效
     */
    fun isTokenValid(): Boolean {
        val token = getUserInfo()?.tokenStatus?.token
        return !token.isNullOrEmpty()
    }

    fun getPhoneNumber(): String {
        getUserInfo()?.accountDetails?.mobile_phone?.let { return it }
        return ""
    }

    fun isSelf(userId: String): Boolean {
        return userId == getUserId()
    }


    /**
     * 个人/机构 用户头像，昵称，简介
     */
    fun getUserName(): String {
        // Lecturer info wins, then the detail bean, then the login account; only null falls
        // through, so an empty lecturer nickname is still returned.
        mSelfLecturerInfoBean?.lecturerUserInfo?.userNickName?.let { return it }
        mSelfDetailBean?.getUserName()?.let { return it }
        getUserInfo()?.accountDetails?.user_nick_name?.let { return it }
        return ""
    }

    fun getUserDescription(): String {
        // Unlike the name, an empty lecturer description falls back to the account's description.
        mSelfLecturerInfoBean?.lecturerUserInfo?.description?.let { if (it.isNotEmpty()) return it}
        getUserInfo()?.accountDetails?.description?.let{ return it }
        return ""
    }

    fun getUserImageUrl(): String {
        mSelfLecturerInfoBean?.lecturerUserInfo?.userProfile?.let{ return it }
        mSelfDetailBean?.getUserImage()?.let { return it }
        getUserInfo()?.accountDetails?.image_file_addr?.let { return it }
        return ""
    }

    // 获取联系方式
    fun getUserContacts(): String? {
        // An empty contact string comes back as null, so callers only need to check for null.
        return mSelfLecturerInfoBean?.lecturerUserInfo?.userContacts?.let {
            if (it.isNotEmpty()) it else null
        }
    }

    fun getOrgImgInfo(): OrgBean? {
        return getUserInfo()?.accountDetails?.org
    }

    fun isNeedPostInviteCode(): Boolean {
        Logger.d("isNeedPostInviteCode ： ${userInfo?.accountDetails?.invited_by} ")
        // An invite code is needed when invited_by is null, empty or "0".
        return (userInfo?.accountDetails?.invited_by.isNullOrEmpty() || userInfo?.accountDetails?.invited_by == "0")
    }


    fun isCanSetAudioCourse(): Boolean {
        return userInfo?.accountDetails?.isCanSetAudioCourse ?: false
    }

    fun isCanSetCustomContactPrice(): Boolean {
        return userInfo?.accountDetails?.isCanSetCustomContactPrice ?: false
    }

    fun isCanSetPortraitTransferType(): Boolean {
        return userInfo?.accountDetails?.isCanSetPortraitTransferTypeEnable ?: false
    }

    fun isShowCourseStudentOnlineStatus(): Boolean {
        return userInfo?.accountDetails?.isShowCourseStudentOnlineStatus ?: false
    }

    fun isCanCreateWebCourse(): Boolean {
        return userInfo?.accountDetails?.isCanCreateWebCourse ?: false
    }

    /**
     * Held in memory only; it is not written to KV and cleanLoginInfo() does not reset it.
     */
    private var mUserAccount: UserAccountBean? = null
    fun saveUserAccount(userAccount: UserAccountBean?) {
        mUserAccount = userAccount
    }

     fun getUserAccount(): UserAccountBean? {
        return mUserAccount
    }

    // Callers read these getters as properties too.
    val userId: String @JvmName("userIdProperty") get() = getUserId()
    val userToken: String @JvmName("userTokenProperty") get() = getUserToken()
    val phoneNumber: String @JvmName("phoneNumberProperty") get() = getPhoneNumber()
    val selectOrgId: String @JvmName("selectOrgIdProperty") get() = getSelectOrgId()
    val userName: String @JvmName("userNameProperty") get() = getUserName()
    val userImageUrl: String @JvmName("userImageUrlProperty") get() = getUserImageUrl()
    val userContacts: String? @JvmName("userContactsProperty") get() = getUserContacts()
    val orgs: List<OrgRoles>? @JvmName("orgsProperty") get() = getOrgs()
}
