/*
 * Keeps one ContactDataSingleManager per login and organisation under the key "userId_orgId",
 * creating each one on first lookup. No entry is ever removed here. Lookups for an empty orgId
 * return null. The HashMap is not synchronized, so lookups should stay on one thread.
 */
package com.dalvator.teacher.modules.mine.addressbook.data

import com.dalvator.teacher.data.LoginManager

/**
 * 通讯录管理器 控制 多机构 账号之间的切换 单例
 */
object ContactDataBundleManager {
    /**
     * This is only the HashMap's initial capacity; the map still grows past ten entries.
     */
    private const val MAX_CONTACT_COUNT = 10
    private val mContactDataManagerMp = HashMap<String, ContactDataSingleManager>(MAX_CONTACT_COUNT)

    fun init() {
        // Creates the manager for the selected organisation up front; nothing is created if
        // selectOrgId is empty.
        getSpecificContactManager(LoginManager.selectOrgId)
    }

    fun getSingleAddressBookUpdater(orgId: String): SingleAddressBookUpdater? {
        // Returns null for an empty orgId, and otherwise creates the manager if needed.
        val manager = getSpecificContactManager(orgId) ?: return null
        return manager.getUpdateBean()
    }

    fun getAddressBookUpdateList(): List<SingleAddressBookUpdater> {
        val list = mutableListOf<SingleAddressBookUpdater>()
        // The list follows HashMap iteration order, not the order the managers were created in.
        mContactDataManagerMp.values.forEach {
            list.add(it.getUpdateBean())
        }
        return list
    }

    /**
     * 获取单个的通讯录管理器
     */
    fun getSpecificContactManager(orgId: String): ContactDataSingleManager? {
        if (orgId.isEmpty()) {
            return null
        }
        // The key includes the current userId, so the same organisation under another login gets
        // its own manager. For example, user "u1" and org "o9" give "u1_o9".
        val mapKey = "${LoginManager.userId}_$orgId"
        var manager = mContactDataManagerMp[mapKey]
        if (manager == null) {
            manager = ContactDataSingleManager(orgId, mapKey)
            mContactDataManagerMp[mapKey] = manager
        }
        return manager
    }
}
