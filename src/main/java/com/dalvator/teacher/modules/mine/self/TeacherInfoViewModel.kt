/*
 * Loads and updates the signed-in teacher's profile, watermark settings, invite data and
 * transaction history for the UI. Each public method starts one request through httpRequest on
 * UserService and, on success, writes the result to a matching MutableLiveData that screens
 * observe. Most errors go to handleFailure from BaseViewModel, but the watermark calls and the
 * deprecated profile upload post their Failure to their own LiveData so the screen can react
 * itself. Some success handlers also store the data through LoginManager. No paging state is kept
 * here: callers pass the page number or transaction ID for follow-up loads.
 */
package com.dalvator.teacher.modules.mine.self

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.bean.LecturerImageFile
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.login.UserService
import com.dalvator.teacher.modules.mine.bean.GoodVersion
import com.dalvator.teacher.modules.mine.bean.GradeEntity
import com.dalvator.teacher.modules.mine.bean.InviteHistoryResult
import com.dalvator.teacher.modules.mine.bean.InviteImageData
import com.dalvator.teacher.modules.mine.bean.InviteTransactionsResult
import com.dalvator.teacher.modules.mine.bean.InviteUserResult
import com.dalvator.teacher.modules.mine.bean.LecturerInfoBean
import com.dalvator.teacher.modules.mine.bean.Subject
import com.dalvator.teacher.modules.mine.bean.TeacherDetailBean
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.modules.mine.bean.WaterMarkBean
import com.dalvator.teacher.modules.mine.bean.WithdrawTimeTitle
import com.dalvator.teacher.modules.mine.bean.WithdrawTodayEmpty
import com.dalvator.teacher.modules.mine.bean.WithdrawTotalAmount

import java.io.File

/**
 * The UserService is injected so every request in this class goes through the same service
 * instance; the LiveData fields are grouped near the methods that fill them.
 */
class TeacherInfoViewModel(private val service: UserService) : BaseViewModel() {

    var getUserInfoSuccess = MutableLiveData<UserBriefInfoBean>()
    var getUserDetailInfoSuccess = MutableLiveData<TeacherDetailBean>()
    var getLecturerInfoSuccess = MutableLiveData<LecturerInfoBean>()
    /**
     * Shared by updateLecturerInfo and updateUserImage, so an observer cannot tell from the value
     * alone which of the two calls produced it.
     */
    var updateLecturerInfoSuccess = MutableLiveData<LecturerImageFile>()
    var logoutSuccess = MutableLiveData<Boolean>()
    var getWaterMarkSuccess = MutableLiveData<WaterMarkBean>()
    /**
     * Failures of getWaterMarkConfig land here instead of going through handleFailure, leaving
     * error display to the watermark screen.
     */
    var getWaterMarkFailure = MutableLiveData<Failure>()
    var updateWaterMarkSuccess = MutableLiveData<String>()
    /**
     * Same pattern for updateWaterMarkConfig: its errors are posted here, not passed to
     * handleFailure.
     */
    var updateWaterMarkFailure = MutableLiveData<Failure>()

    fun getLecturerInfo() {
        httpRequest(
            {
                service.getLecturerInfo()
            },
            {
                // The lecturer info is stored before the LiveData is set, so an observer that
                // reads LoginManager when notified already sees the new data.
                LoginManager.saveSelfLecturerInfo(it)
                getLecturerInfoSuccess.value = it
            },
            onError = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    @Deprecated("")
    fun getSelfDetailInfo() {
        httpRequest(
            {
                service.getSelfDetailInfo()
            },
            {
                // Here the order is reversed: observers are notified before LoginManager stores
                // the detail info.
                getUserDetailInfoSuccess.value = it
                LoginManager.saveSelfDetailInfo(it)
            },
            onError = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    fun logout() {
        // The block runs on the main looper after a 1000 ms delay, which also makes the direct
        // value assignment legal whatever thread logout is called from.
        Handler(Looper.getMainLooper()).postDelayed({
            // Observers are notified first; login info is cleared and the share profile signed off
            // right after, within the same main-thread block.
            logoutSuccess.value = true
            LoginManager.cleanLoginInfo()
            ShareHelper.onProfileSignOff()
        }, 1000)
    }

    /**
     * 获取是否展示水印
     */
    fun getWaterMarkConfig() {
        httpRequest({
            service.getWaterMarkConfig()
        }, {
            // The watermark response is posted as is, and any error goes to getWaterMarkFailure.
            getWaterMarkSuccess.value = it
        }, onError = {
            Logger.d(it)
            getWaterMarkFailure.value = it
        })
    }


    /**
     * Every parameter defaults to null and all five are forwarded unchanged, so a caller names
     * only the fields it is setting.
     */
    fun updateLecturerInfo(
        newNickName: String? = null,
        newDescription: String? = null,
        newUserContacts: String? = null,
        newProfileImage: String? = null,
        isFeedCourseScheduleOn: Boolean? = null,
    ) {
        httpRequest(
            {
                service.updateLecturerInfo(
                    newNickName,
                    newDescription,
                    newUserContacts,
                    newProfileImage,
                    isFeedCourseScheduleOn,
                )
            },
            {
                updateLecturerInfoSuccess.value = it
            },
            onError = {
                Logger.d(it)
                handleFailure(it)
            }
        )

    }

    /**
     * 更新讲师资料
     */
    @Deprecated("")
    fun updateLectureInfo(
        newNickName: String? = null,
        teachYear: String? = null,
        region: String? = null,
        teachMaterial: String? = null,
        teachGrades: String? = null,
        goodSubjects: String? = null,
        description: String? = null,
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
        live_default_profile: String? = null,
    ) {
        // Its result goes to mUpdateTeacherSuccess and its error to mTeacherDataFailure, both
        // declared further down; they are already initialised by the time any method can run.
        httpRequest(
            {
                service.uploadLectureProfile(
                    newNickName,
                    teachYear,
                    region,
                    teachMaterial,
                    teachGrades,
                    goodSubjects,
                    description,
                    qualification,
                    education,
                    experience,
                    style,
                    idea,
                    achievements,
                    certificate,
                    evaluation,
                    courseDescription,
                    liveProfileBackgroundURL,
                    live_profile_background,
                    liveDefaultProfileURL,
                    live_default_profile,
                )
            },
            {
                mUpdateTeacherSuccess.value = it
            },
            onError = {
                Logger.d(it)
                mTeacherDataFailure.value = it
            }
        )
    }

    val mGoodVersionSuccess = MutableLiveData<List<GoodVersion>>()

    fun getGoodVersion() {
        httpRequest(
            { service.getGoodVersion("1") },
            {
                // Only the material_types list of the response is posted; a null response posts
                // null.
                mGoodVersionSuccess.value = it?.material_types
            },
            onError = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * 年级数据
     */
    val mGradesSuccess = MutableLiveData<GradeEntity>()

    fun getGrades() {
        httpRequest(
            { service.getGrades() },
            {
                mGradesSuccess.value = it
            },
            onError = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * 学科数据
     */
    val mSubjectSuccess = MutableLiveData<List<Subject>>()
    fun getSubjects() {
        httpRequest(
            { service.getSubjects() },
            {
                // Only the subjects list is posted, or null when the response itself is null.
                mSubjectSuccess.value = it?.subjects
            },
            onError = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * 设置水印
     */
    fun updateWaterMarkConfig(waterMarkOn: String, content: String) {
        httpRequest({
            service.updateWaterMarkConfig(waterMarkOn, content)
        }, {
            updateWaterMarkSuccess.value = it
        }, onError = {
            Logger.d(it)
            updateWaterMarkFailure.value = it
        })
    }

    /**
     * 被邀请人历史
     */
    val mInviteSuccess = MutableLiveData<InviteHistoryResult>()
    fun getInviteUsers() {
        httpRequest({
            // Unlike the earlier requests, errors here are not logged before handleFailure.
            service.getInvitedUsers()
        }, {
            mInviteSuccess.value = it
        }, onError = {
            handleFailure(it)
        })
    }

    /**
     * 用户帐号信息
     */
    val mUserAccountSuccess = MutableLiveData<UserAccountBean>()

    fun getUserAccount() {
        httpRequest({
            service.getUserAccount()
        }, {
            // The account is stored before observers are notified, matching getLecturerInfo.
            LoginManager.saveUserAccount(it)
            mUserAccountSuccess.value = it
        }, onError = {
            handleFailure(it)
        })
    }

    val mTeacherDataFailure = MutableLiveData<Failure>()


    val mUpdateTeacherSuccess = MutableLiveData<NoData>()

    /**
     * 获取邀请用户的数据
     */
    val mInviteUserResult = MutableLiveData<InviteUserResult>()

    fun getInviteUsersData() {
        httpRequest({
            service.getInviteUser()
        }, {
            mInviteUserResult.value = it
        }, onError = {
            handleFailure(it)
        })
    }

    val mInviteTransactionsResult = MutableLiveData<InviteTransactionsResult>()

    fun getTransactionsForLecturer() {
        httpRequest({
            // The first load always asks for page 0 with 20 items and posts to
            // mInviteTransactionsResult, keeping it apart from later pages.
            service.getTransactionsForLecturer(page = 0, pageSize = 20)
        }, {
            mInviteTransactionsResult.value = it
        }, onError = {
            handleFailure(it)
        })
    }

    val mInviteTransactionsMoreResult = MutableLiveData<InviteTransactionsResult>()

    fun loadMoreTransactionsForLecturer(page: Int) {
        httpRequest({
            // The page size stays 20 to match the first load; results go to the separate "more"
            // LiveData so observers can append rather than replace.
            service.getTransactionsForLecturer(page = page, pageSize = 20)
        }, {

            mInviteTransactionsMoreResult.value = it
        }, onError = {
            handleFailure(it)
        })

    }

    /**
     * The Boolean says whether any day had transactions; the list mixes WithdrawTimeTitle,
     * WithdrawTodayEmpty, WithdrawTotalAmount and transaction items in display order.
     */
    val mTransactionsForLecturerAggregatedByDayResult = MutableLiveData<Pair<Boolean, List<Any>>>()

    fun getTransactionsForLecturerAggregatedByDay() {
        httpRequest({
            // The first load always passes transactionID "0"; follow-up loads pass the ID the
            // caller supplies.
            service.getTransactionsForLecturerAggregatedByDay(pageSize = 20, transactionID = "0")
        }, { list ->
            var hasData = false
            // Each day becomes a title row, then an empty-message row if empty_msg is set, then,
            // if it has transactions, a totals row followed by those transactions. Example: day A
            // with empty_msg and no transactions, day B with 3 transactions gives Title, Empty,
            // Title, Total, T, T, T, seven items, and hasData true.
            val transList = ArrayList<Any>()
            // When the response list is null nothing is posted, so observers get no update for
            // this request.
            list?.let { listData ->
                listData.forEach {
                    transList.add(WithdrawTimeTitle(it.date))
                    if (!it.empty_msg.isNullOrEmpty()) {
                        transList.add(WithdrawTodayEmpty(it.empty_msg))
                    }
                    if (!it.transactions.isNullOrEmpty()) {
                        WithdrawTotalAmount(
                            it.award_amount_msg,
                            it.award_times_msg,
                            it.withdraw_amount_msg,
                            it.withdraw_times_msg,
                        ).let { msg ->
                            transList.add(msg)
                        }
                        transList.addAll(it.transactions)
                        // hasData turns true as soon as one day has transactions; a response
                        // holding only titles and empty messages posts false.
                        hasData = true
                    }
                }
                mTransactionsForLecturerAggregatedByDayResult.value =
                    Pair(hasData, transList)

            }
        }, {
            // The error handler is passed here as the third positional argument rather than by the
            // onError name.
            handleFailure(it)
        })
    }

    val mMoreTransactionsForLecturerAggregatedByDayResult =
        MutableLiveData<Pair<Boolean, List<Any>>>()

    /**
     * Builds the list exactly as getTransactionsForLecturerAggregatedByDay does, but starts from
     * the caller's transactionID and posts to the "more" LiveData.
     */
    fun getMoreTransactionsForLecturerAggregatedByDay(transactionID: String) {
        httpRequest({
            service.getTransactionsForLecturerAggregatedByDay(
                pageSize = 20,
                transactionID = transactionID
            )
        }, { list ->
            var hasData = false
            val transList = ArrayList<Any>()
            list?.let { listData ->
                listData.forEach {
                    transList.add(WithdrawTimeTitle(it.date))
                    if (!it.empty_msg.isNullOrEmpty()) {
                        transList.add(WithdrawTodayEmpty(it.empty_msg))
                    }
                    if (!it.transactions.isNullOrEmpty()) {
                        WithdrawTotalAmount(
                            it.award_amount_msg,
                            it.award_times_msg,
                            it.withdraw_amount_msg,
                            it.withdraw_times_msg,
                        ).let { msg ->
                            transList.add(msg)
                        }
                        transList.addAll(it.transactions)
                        hasData = true
                    }
                }
                // The Pair is posted only after every day group has been processed, so observers
                // receive the whole page at once.
                mMoreTransactionsForLecturerAggregatedByDayResult.value =
                    Pair(hasData, transList)

            }
        }, {
            handleFailure(it)
        })
    }


    /*邀请图片*/
    val mCreateInviteImageSuccess = MutableLiveData<InviteImageData>()
    fun createInviteImage() {
        httpRequest({
            service.createInviteImage()
        }, {
            // The invite image data is posted as is; errors go to handleFailure without logging.
            mCreateInviteImageSuccess.value = it
        }, onError = {
            handleFailure(it)
        })
    }

    fun updateUserImage(imgFile: File) {
        var path = imgFile.absolutePath
        // Compression runs on the calling thread before the request starts, using the application
        // instance as context; its returned path replaces the original one.
        path = ImageCompressorUtil.lowCompress(path, DalvaTorApplication.instance)
        // The compressed file is uploaded, not the one passed in, and its result reuses
        // updateLecturerInfoSuccess.
        val file = File(path)
        httpRequest(
            { service.updateUserImage(file) },
            { updateLecturerInfoSuccess.value = it },
            onError = {
                handleFailure(it)
            }
        )
    }

}
