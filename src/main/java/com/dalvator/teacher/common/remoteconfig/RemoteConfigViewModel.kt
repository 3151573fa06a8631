/*
 * Fetches remote app, live-streaming, watermark, category and organization settings through
 * CommonService, UserService and CourseService, saves them into the RemoteConfig, LiveConfig and
 * OrgConfigManagement stores, and reports outcomes to the UI. Most requests run through
 * httpRequest and publish their result on a success/failure pair of MutableLiveData fields.
 * Watermark and log-file uploads discard their results. getUserAccount is the exception: it
 * returns the raw Response, so the caller handles it.
 */
package com.dalvator.teacher.common.remoteconfig

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.HttpEntity
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.CategorieBean
import com.dalvator.teacher.bean.LiveConfigEntity
import com.dalvator.teacher.bean.OrgConfigBean
import com.dalvator.teacher.bean.RemoteEntity
import com.dalvator.teacher.bean.UserAccountBean
import com.dalvator.teacher.common.CommonService
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.modules.coach.dao.CourseService
import com.dalvator.teacher.modules.login.UserService
import retrofit2.Response
import java.io.File

class RemoteConfigViewModel(val service: CommonService, private val userService: UserService, private val courseService: CourseService) : BaseViewModel() {

    /**
     * Set from upgradeInfo.isUpgrade on the current version code, only after a non-null remote
     * config arrives.
     */
    val mUpgradeStatus = MutableLiveData<Pair<Boolean, Boolean>>()
    val mUpgradeStatusFailure = MutableLiveData<Failure>()

    val mRemoteConfig = MutableLiveData<RemoteEntity>()
    val mGetLiveConfigSuccess = MutableLiveData<LiveConfigEntity>()
    val mGetLiveConfigFailure = MutableLiveData<Failure>()

    val mCategoriesDataSuccess = MutableLiveData<CategorieBean>()
    val mCategoriesDataFailure = MutableLiveData<Failure>()

    var mUpdateLiveConfigSuccess = MutableLiveData<String>()
    var mUpdateLiveConfigFailure = MutableLiveData<Failure>()

    var requestAppRemoteConfigSuccess=  MutableLiveData<Boolean>()
    var checkAppUpgradeFailure=  MutableLiveData<Failure>()

    var mOrgConfigSuccess = MutableLiveData<OrgConfigBean>()
    var mOrgConfigFailure = MutableLiveData<Failure>()

    fun getRemoteConfig() {

        // Loads the stored config before the request is built, which reads RemoteConfig.appType.
        RemoteConfig.load()

        // On success the config is saved and mUpgradeStatus and mRemoteConfig are set before the
        // success flag. A null body still sets the flag to true but saves nothing. Failures go to
        // handleFailure and checkAppUpgradeFailure.
        httpRequest(this, request = { service.getRemoteConfig(RemoteConfig.appType) }, success = { remoteEntity ->
            saveRemoteConfig(remoteEntity)
            requestAppRemoteConfigSuccess.value=true
        }, failure = {
            Logger.d(it)
            handleFailure(it)
            checkAppUpgradeFailure.value=it
        })
    }

    fun getLiveConfig() {
        httpRequest(this, request = { service.getLiveConfig() }, success = {
            if (it != null) {
                LiveConfig.saveLiveConfig(it)
                mGetLiveConfigSuccess.value = it
            }
        }, failure = {
            handleFailure(it)
        })
    }

    fun getWaterMarkerConfig(){//获取水印配置
        // Failures are swallowed and a null result is not saved, so the previously stored
        // watermark data stays in use.
        httpRequest(this,request = { userService.getWaterMarkConfig() },
            success = {
                it?.let {
                    RemoteConfig.saveWaterMarkerData(it)
                }
            },failure = {

            })
    }

    //=================================================================
    //---------------get categories data from server-------------------
    //=================================================================
    private fun saveRemoteConfig(remoteEntity: RemoteEntity?) {
        // A null entity skips saving and both LiveData updates.
        remoteEntity?.also { remote ->
            RemoteConfig.saveRemoteConfig(remote)
            val upgrade = remote.upgradeInfo.isUpgrade(AppConfig.getVersionCode())
            mUpgradeStatus.value = upgrade
            mRemoteConfig.value = remote
        }
    }

    fun getCategories(hasCourseTerms: String?, hasCourseTypes: String?, hasDifficultIndexes: String?, hasGrades: String?, hasMaterialTypes: String?, hasSubjects: String?) {
        // The nullable filter arguments are passed to the service unchanged. On success the result
        // is posted before it is saved to RemoteConfig.
        httpRequest(this, request = { service.getCategories(hasCourseTerms, hasCourseTypes, hasDifficultIndexes, hasGrades, hasMaterialTypes, hasSubjects) }, success = {
            mCategoriesDataSuccess.value = it
            RemoteConfig.saveCategoriesData(it)
        }, failure = {
            Logger.d(it)
            mCategoriesDataFailure.value = it
        })
    }

    /**
     * Every argument defaults to null, so callers may pass any subset of the three settings.
     */
    fun updateLiveConfig(cameraOn: Int? = null, liveProfileUrl: String? = null, profileFilter: String? = null) {
        httpRequest(this, request = { courseService.updateLiveConfig(cameraOn,liveProfileUrl, profileFilter) }, success = {
            mUpdateLiveConfigSuccess.value = it

        }, failure = {
            mUpdateLiveConfigFailure.value = it

        })
    }

    //=================================================================
    //---------------------File upload to server-----------------------
    //=================================================================
    fun uploadEventLogFile(file: File) {
        // Both callbacks are empty, so the upload runs without reporting success or failure.
        httpRequest(this, request = { service.uploadEventLogFile(file) }, success = {

        }, failure = {

        })
    }

    //=================================================================
    //------------------------organization config-----------------------
    //=================================================================
    fun getOrgConfig(configID: String? = null, updatedAfter: String? = null) {
        // The config is stored before it is posted, so observers reading OrgConfigManagement see
        // the new values.
        httpRequest(this, request = { service.getOrgConfig(configID, updatedAfter) }, success = {
            OrgConfigManagement.saveOrgConfig(it)
            mOrgConfigSuccess.value = it
        }, failure = {
            mOrgConfigFailure.value = it
        })
    }

    /**
     * Not wrapped in httpRequest, so the caller must run this in a coroutine and handle errors and
     * the Response itself.
     */
    suspend fun getUserAccount(): Response<HttpEntity<UserAccountBean>> {
        return userService.getUserAccount()
    }
}
