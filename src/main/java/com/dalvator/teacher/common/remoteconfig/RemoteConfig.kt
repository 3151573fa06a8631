/*
 * Holds remote app settings in memory, backed by a JSON copy in key-value storage that load
 * restores and saveRemoteConfig replaces. Most getters read the in-memory entity and return null
 * or a default until one of those two has run. Category and watermark data live only in memory.
 * The upgrade red-dot state is stored as a parcelable record of a version code and a click flag.
 */
package com.dalvator.teacher.common.remoteconfig

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dalvator.common.extensions.KV
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.bean.CategorieBean
import com.dalvator.teacher.bean.Grade
import com.dalvator.teacher.bean.HelpBean
import com.dalvator.teacher.bean.RemoteEntity
import com.dalvator.teacher.bean.UpgradeAppNewStatue
import com.dalvator.teacher.bean.UpgradeInfo
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.modules.mine.bean.WaterMarkBean
import com.dalvator.teacher.utils.VideoUtil
import java.io.File

object RemoteConfig {
    private var mRemoteEntity: RemoteEntity? = null;
    const val TABLE_NAME_REMOTE = "TABLE_NAME_REMOTE_CONFIG_V2"
    const val UPGRADE_APP_NEW_STATUE = "UPGRADE_APP_NEW_STATUE"
    private var categorieBean : CategorieBean? =null
    const val appType = "lecturerAndroid"


    public var mWaterMarkerBean: WaterMarkBean? = null


    fun getGradeList(): List<Grade>? = mRemoteEntity?.gradeMap

    /**
     * Whether lecturers may charge for contact time ("1" in the remote config).
     */
    fun isPayForCommunicationOpen(): Boolean = mRemoteEntity?.lecturerPayForCommunication == "1"


    fun saveRemoteConfig(remoteEntity: RemoteEntity) {
        mRemoteEntity = remoteEntity
        KV.set(TABLE_NAME_REMOTE, Gson().toJson(remoteEntity))
    }


    fun getUpgradeInfo(): UpgradeInfo? = mRemoteEntity?.upgradeInfo

    fun getLecturerHomeImage(): String? = mRemoteEntity?.lecturerHomeImage


    /**
     * @return true 通过检测； false 未通过检测
     */
    fun checkUploadVideoDuration(videoFilePath: String): Boolean {
        val metaData = VideoUtil.getSimpleMetadata(DalvaTorApplication.appContext, Uri.fromFile(File(videoFilePath)))
        // The duration is in milliseconds and the limit is in seconds, so the default 900 s allows
        // up to 900000 ms. A file whose metadata cannot be read passes the check.
        return metaData == null || metaData.duration <= getMaxCanUploadVideoDuration() * 1000
    }

    fun getMaxCanUploadVideoDuration(): Long {
        return (mRemoteEntity?.maxCanUploadVideoDuration ?: 900) //默认15分钟，单位：秒
    }

    // 返回视频的最大选择时长提示语，单位：“分钟”
    fun getMaxCanUploadVideoDurationNote(): String {
        // This uses integer division: 900 s gives 15, and 90 s gives 1.
        return (getMaxCanUploadVideoDuration() / 60).toString()
    }


    // 加载远程配置
    fun load() {
        val remoteJson = KV.get(TABLE_NAME_REMOTE, "")
        // An empty stored string makes Gson return null, so before any save the entity stays null
        // and the defaults apply.
        mRemoteEntity = Gson().fromJson(remoteJson, RemoteEntity::class.java)
    }

    private fun saveUpgradeAppNewState(info: UpgradeAppNewStatue) {
        KV.setParcelable(UPGRADE_APP_NEW_STATUE, info)
    }

    // 更新检测最新的版本
    fun updateAppNewState(currentVersionCode: Int?, isClicked: Boolean) {
        // If no record was stored before, this branch saves nothing.
        if (currentVersionCode == null) { //currentVersionCode 状态不发生变化，只需要更新是否点过的状态
            val oldStatueEntity = loadUpgradeAppNewState()
            oldStatueEntity?.let {
                it.isRedDotClicked = isClicked
                saveUpgradeAppNewState(it)
            }
        } else {
            // A new version code replaces the whole record, together with its click flag.
            saveUpgradeAppNewState(UpgradeAppNewStatue(currentVersionCode, isClicked))
        }
    }

    fun getAppHelpData(): HelpBean? {
       return mRemoteEntity?.help?.get_started
    }



    fun loadUpgradeAppNewState(): UpgradeAppNewStatue? {
        // Any exception while reading is turned into null.
        return try {
            KV.getParcelable(UPGRADE_APP_NEW_STATUE, UpgradeAppNewStatue::class.java)
        } catch (exception: Exception) {
            null
        }

    }

    /**
     * Returns a fresh copy made by a JSON round trip, so callers can change it without altering
     * the held bean.
     */
    fun loadCategoriesData(): CategorieBean? {
        return if(categorieBean!=null){
            try {
                val gson=Gson()
                val result=gson.toJson(categorieBean)
                gson.fromJson(result,CategorieBean::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }else{
            null
        }
    }


    fun saveCategoriesData(data:CategorieBean?){
        categorieBean=data
    }

    fun saveWaterMarkerData(data:WaterMarkBean){
        mWaterMarkerBean=data
    }
    /**
     * Built on each call from the current AppConfig.agencyId.
     */
    fun getDestoryAccountUrl():String="https://www.teaching-platform.example/web/eduH5Service/other/destoryAccount?agencyID=${AppConfig.agencyId}&terminal=2"


    // Callers read these getters as properties too.
    val upgradeInfo: UpgradeInfo? @JvmName("upgradeInfoProperty") get() = getUpgradeInfo()
    val appHelpData: HelpBean? @JvmName("appHelpDataProperty") get() = getAppHelpData()
    val destoryAccountUrl: String @JvmName("destoryAccountUrlProperty") get() = getDestoryAccountUrl()
    val maxCanUploadVideoDurationNote: String @JvmName("maxCanUploadVideoDurationNoteProperty") get() = getMaxCanUploadVideoDurationNote()
}
