/*
 * Keeps the billing record of the current live lesson in memory and mirrors it into a key-value
 * store as a JSON list of records. setupBillingInfo installs the in-memory record. Each
 * updateEndTime call that raises its cumulative time merges the record into the stored list by
 * key, and a stored time is never lowered. pushTeacherDataSuccess later deletes the matching
 * stored entry. onDestroy drops only the in-memory record, and clean drops only the stored list.
 */
package com.dalvator.teacher.modules.live.billing

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson
import com.dalvator.common.utils.Logger

/**
 *  @description :直播间内计费的管理类
 **/
object SCLiveBillingManager {

    private const val KEY_CONSUMERRECORDS = "key_ConsumerRecords"
    private const val LOG_TAG = "billingManager"

    /**
     * 当前课程的计费信息
     * [SCLiveConsumerRecordBean]
     */
    private var currentConsumerRecord: SCLiveConsumerRecordBean? = null

    /**
     * 设置计费数据
     */
    fun setupBillingInfo(initRecord: SCLiveConsumerRecordBean) {
        Logger.d("$LOG_TAG 进入直播开始老师计费")
        this.currentConsumerRecord = initRecord
    }

    /**
     * 更新累计计费时间
     */
    fun updateEndTime(currentCumulativeTime: Long) {
        // A zero value is ignored, so it never causes a store write.
        if (currentCumulativeTime == 0L) {
            return
        }
        val record = this@SCLiveBillingManager.currentConsumerRecord
        record?.apply {
            /**
             * Divided by 1000 with truncation, so 65,500 gives 65. The record changes, and storage
             * is written, only when this exceeds the held time, so repeated or smaller values are
             * no-ops.
             */
            val omsTime = currentCumulativeTime / 1000
            if (omsTime > this.cumulativeTime) {
                this.cumulativeTime = omsTime
                addCurrentDataToLocal()
            }
            Logger.d("$LOG_TAG 更新后的时间: ${this.cumulativeTime}")
        }
    }

    /**
     * 将当前计费数据存放到本地
     */
    private fun addCurrentDataToLocal() {
        val currentRecord = this@SCLiveBillingManager.currentConsumerRecord
        currentRecord?.apply {
            var isHaveCurrentBean = false
            val beanList = getLocalDatas()
            // 先遍历一边，找出 之前保存的数据，已经存在
            val iterator = beanList?.listIterator()
            if (iterator != null)
                while (iterator.hasNext()) {
                    val bean = iterator.next()
                    // Matching uses the key, which includes timeStamp, so records that differ only
                    // in timeStamp stay as separate stored entries.
                    if (bean.key == this.key) {
                        isHaveCurrentBean = true
                        // 计费数据不能变小，只能变大
                        if (this.cumulativeTime > bean.cumulativeTime) {
                            bean.cumulativeTime = this.cumulativeTime
                        }
                    }
                }
            // 需要保存的数据
            val allBeansList = beanList ?: mutableListOf()
            // 如果数据不存在，则进行保存
            if (!isHaveCurrentBean) {
                // When no stored entry matched, the in-memory record is appended to the list that
                // is then written.
                allBeansList.add(currentRecord)
            }
            // 进行数据的保存
            saveListToLocal(allBeansList)
        }
    }

    /**
     * 获取到本地的数据
     */
    fun getLocalDatas(): MutableList<SCLiveConsumerRecordBean>? {
        val gsonString = KV.get(KEY_CONSUMERRECORDS, "")
        var localList: MutableList<SCLiveConsumerRecordBean>? = null
        try {
            val type = object : TypeToken<List<SCLiveConsumerRecordBean?>?>() {}.type
            // Any parse failure is swallowed and null is returned, and callers treat null as no
            // stored data. This includes a null result from Gson reaching toMutableList.
            localList = Gson().fromJson<List<SCLiveConsumerRecordBean>>(gsonString, type).toMutableList()
        } catch (e: Exception) {
        }
        return localList
    }

    /**
     * 保存数据到本地
     */
    private fun saveListToLocal(allBeansList: MutableList<SCLiveConsumerRecordBean>?) {
        // An empty or null list removes the stored key instead of writing an empty JSON array.
        if (allBeansList == null || allBeansList.isEmpty()) {
            KV.clear(KEY_CONSUMERRECORDS)
        } else {
            // 进行数据的保存
            val gsonString = allBeansList.toJson()
            KV.set(KEY_CONSUMERRECORDS, gsonString)
        }
    }

    /**
     * 踢出数据保存
     */
    private fun removeDataFromLocal(removeBean: SCLiveConsumerRecordBean) {
        val localBeanList = getLocalDatas()
        // 先遍历一边，找出要删除的数据
        var isContain: SCLiveConsumerRecordBean? = null
        // When several entries share the key, the last one seen is kept. remove then deletes the
        // first element equal to it, comparing all data-class fields.
        localBeanList?.forEach { recordBean ->
            if (recordBean.key == removeBean.key) {
                isContain = recordBean
            }
        }
        // 如果该数据已经存在了，则删除
        if (isContain != null) {
            localBeanList?.remove(isContain!!)
        }
        // The list is saved even when nothing matched, and a null list clears the stored key.
        saveListToLocal(localBeanList)
    }

    /**
     * 计费数据上传成功后，要进行数据删除
     */
    fun pushTeacherDataSuccess(teacherData: SCLiveConsumerRecordBean?) {
        if (teacherData == null) return
        val localBeanList = getLocalDatas()
        // 先遍历一边，找出要删除的数据
        localBeanList?.forEach { recordBean ->
            if (teacherData.key == recordBean.key) {
                // removeDataFromLocal re-reads and rewrites storage itself, so this loop walks a
                // separate snapshot. The in-memory record is untouched, so a later, larger
                // updateEndTime appends it again.
                removeDataFromLocal(teacherData)
            }
        }
    }

    /**
     * 释放当前计费数据
     */
    fun onDestroy() {
        // Only the in-memory record is dropped, and the stored list is left in place.
        currentConsumerRecord = null
    }

    /**
     * 清除计费缓存
     */
    fun clean() {
        Logger.d("$LOG_TAG 清除计费缓存")
        // The in-memory record is left as it is.
        KV.clear(KEY_CONSUMERRECORDS)
    }

    fun getCurrentConsumerRecord(): SCLiveConsumerRecordBean? {
        return currentConsumerRecord
    }
}
