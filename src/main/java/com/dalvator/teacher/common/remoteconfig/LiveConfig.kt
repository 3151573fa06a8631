/*
 * Keeps one live configuration entity cached in memory and mirrored as JSON in key-value storage
 * under a fixed key. Saving writes both copies, reading loads from storage only while the cache is
 * empty, and partial updates change the cached copy and write it back.
 */
package com.dalvator.teacher.common.remoteconfig

import com.google.gson.Gson
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson
import com.dalvator.teacher.bean.LiveConfigEntity

object LiveConfig {
    const val  TABLE_NAME_LIVE_CONFIG  ="table_name_live_config"
    private var mLiveConfig:LiveConfigEntity?=null;



    fun saveLiveConfig(liveConfigEntity: LiveConfigEntity){
        mLiveConfig=liveConfigEntity
        KV.set(TABLE_NAME_LIVE_CONFIG, liveConfigEntity.toJson())
    }
    /**
     * Unparseable JSON leaves the cache null, and an empty stored string also yields null from
     * Gson, so the next read tries storage again.
     */
    private fun loadLiveConfig() {
        val liveConfigJson = KV.get(TABLE_NAME_LIVE_CONFIG, "")
        mLiveConfig = try {
            Gson().fromJson(liveConfigJson, LiveConfigEntity::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun getLiveConfig():LiveConfigEntity?{
        if(mLiveConfig==null){
            loadLiveConfig()
        }
        return mLiveConfig
    }
     /**
      * Null or empty arguments keep the current value. If nothing is cached, nothing is changed or
      * stored, because storage is not read here.
      */
     fun updateLiveConfig(isCameraOn:String?=null,live_profile:String?=null,profile_filter:String?=null){
        if(!isCameraOn.isNullOrEmpty()){
            mLiveConfig?.camera_on=isCameraOn
        }
         if(!live_profile.isNullOrEmpty()){
             mLiveConfig?.live_profile=live_profile
         }
         if(!profile_filter.isNullOrEmpty()){
             mLiveConfig?.profile_filter=profile_filter
         }

        mLiveConfig?.let {
            KV.set(TABLE_NAME_LIVE_CONFIG,it.toJson())
        }
    }

}
