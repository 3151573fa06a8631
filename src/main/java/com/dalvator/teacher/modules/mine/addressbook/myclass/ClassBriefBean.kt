/*
 * Holds one class as Gson reads it from snake_case JSON keys, plus client-side fields. Fields
 * declared in the body are left out of equals, hashCode and copy. initUidSp builds a lookup from
 * uid and must be called again whenever uid changes.
 */
package com.dalvator.teacher.modules.mine.addressbook.myclass

import android.util.SparseArray
import com.google.gson.annotations.SerializedName
import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

data class ClassBriefBean(
        @SerializedName("org_id")
        var orgId: String? = null,
        @SerializedName("class_id")
        var classId: String? = null,
        @SerializedName("class_name")
        var className: String? = null,
        @SerializedName("number_of_members")
        var numberOfMembers: String? = null,
        var uid: MutableList<String>? = null
) {

    var uidSp: SparseArray<String>? = null

    /**
     * Reuses and clears the array, then keys each uid by u.myToInt(0); uids giving the same key
     * overwrite, so the last is kept. A null uid leaves uidSp empty.
     */
    fun initUidSp() {
        if (uidSp == null) {
            uidSp = SparseArray<String>()
        }

        uidSp!!.clear()

        uid?.let {
            for (u in it) {
                uidSp!!.put(u.myToInt(0), u)
            }
        }
    }

    var isSelect: Boolean = false

    var canSlecetNumber: Int = 0

    var alreadySelectNumber: Int = 0

    var studentList: MutableList<ContactBean>? = null

    //本地是否可灰显
    var isCanLocalSelect: Boolean = true
}
