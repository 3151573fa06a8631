/*
 * Keeps one lazily created, process-wide table of organization users keyed by integer user ID.
 * updateOrgUser replaces the table and getOrgTeacherById reads from it.
 */
package com.dalvator.teacher.modules.org

import android.util.SparseArray
import com.dalvator.common.extensions.myToInt

class OrgDaoManager private constructor() {

    private object SingletonInstance {
        val mInstance = OrgDaoManager()
    }

    companion object {
        val instance: OrgDaoManager
            get() = SingletonInstance.mInstance
    }

    private val mOrgUserSp = SparseArray<OrgUserBean>()

    fun updateOrgUser(list: List<OrgUserBean>?) {
        // Clearing first means a null list leaves the table empty.
        mOrgUserSp.clear()
        list?.apply {
            forEach {
                // IDs that map to the same int, including the fallback 0, overwrite each other,
                // and the later user wins.
                mOrgUserSp.put(it.userID.myToInt(0), it)
            }
        }
    }

    fun getOrgTeacherById(id:String) : OrgUserBean?{
        return mOrgUserSp.get(id.myToInt(0))
    }

}
