/*
 * Keeps an address book of students and teachers for one organisation, cached as JSON under a key
 * built from storeOrgId. The init block restores the cached ContactData and indexes its lists into
 * two SparseArrays keyed by the integer user id. updateUser merges incoming changes into those
 * maps, rebuilds the lists and writes them back. Class lists arrive separately through
 * updateClass, which must run before the class lookups, since those rely on each class's uidSp
 * membership index. getUpdateBean hands out orgId with the last stored update time.
 */
package com.dalvator.teacher.modules.mine.addressbook.data

import android.util.SparseArray
import androidx.core.util.forEach

import com.google.gson.Gson
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.toArrayList
import com.dalvator.common.extensions.toJson
import com.dalvator.teacher.bean.CommonListTitleBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean

class ContactDataSingleManager(val orgId: String, val storeOrgId: String) {


    private var mClassList: List<ClassBriefBean>? = null

    /**
     * Versioned cache key; each storeOrgId gets its own stored address book.
     */
    private var mStoreKey = "CONTACT_STORE_V1_$storeOrgId"

    private var mContactDataBean: ContactData

    /**
     * Indexed by userAbsoluteId converted with myToInt(0); a later put with the same id replaces
     * the earlier contact, so duplicates collapse to one entry.
     */
    private var mStudentSp = SparseArray<ContactBean>()
    private var mTeacherSp = SparseArray<ContactBean>()

    val classList: List<ClassBriefBean>?
        get() = mClassList

    val allStudentList: List<ContactBean>
        get() = mStudentSp.toArrayList()

    init {
        // Starts empty so that a missing or unparsable cache leaves an empty book instead of
        // failing construction.
        mContactDataBean = ContactData()
        val json = KV.get(mStoreKey, "")
        if (json.isNotEmpty()) {
            val tmpBean = try {
                Gson().fromJson(json, ContactData::class.java)
            } catch (e: Exception) {
                null
            }
            if (tmpBean != null) {
                mContactDataBean = tmpBean
                mContactDataBean.studentList.forEach {
                    mStudentSp.put(it.userAbsoluteId.myToInt(0), it)
                }
                mContactDataBean.teacherList.forEach {
                    mTeacherSp.put(it.userAbsoluteId.myToInt(0), it)
                }
            }
        }
    }


    fun updateClass(classList: List<ClassBriefBean>?) {
        this.mClassList = classList
        this.mClassList?.forEach {
            it.initUidSp()
        }
    }

    /**
     * A contact flagged deleted is removed, otherwise inserted or replaced; one that is both
     * teacher and student is applied to both maps. Null or empty input returns before anything is
     * persisted.
     */
    fun updateUser(contacts: List<ContactBean>?) {
        if (contacts.isNullOrEmpty()) {
            return
        }
        contacts.forEach {
            if (it.isTeacher()) {
                if (it.isDelete()) {
                    this.mTeacherSp.remove(it.userAbsoluteId.myToInt(0))
                } else {
                    this.mTeacherSp.put(it.userAbsoluteId.myToInt(0), it)
                }
            }
            if (it.isStudent()) {
                if (it.isDelete()) {
                    this.mStudentSp.remove(it.userAbsoluteId.myToInt(0))
                } else {
                    this.mStudentSp.put(it.userAbsoluteId.myToInt(0), it)
                }
            }
        }
        // Only the last contact's updatedAt becomes the new lastUpdateTime; if it is null, the
        // previous value stays.
        contacts.last().updatedAt?.let {
            mContactDataBean.lastUpdateTime = it
        }
        // Lists are regenerated from the maps so the saved JSON matches what init reloads.
        mContactDataBean.studentList = mStudentSp.toArrayList()
        mContactDataBean.teacherList = mTeacherSp.toArrayList()
        KV.set(mStoreKey, mContactDataBean.toJson())
    }

    fun getStudentListWithClass(filter: ContactSelector) {

    }

    fun getTeacherList(contactSelector: ContactSelector): List<ContactBean> {
        return mTeacherSp.toArrayList()
    }

    /**
     * Builds a mixed display list: a student title followed by the matching ContactBeans, then, if
     * any match belongs to a class, a group title followed by (class, student) pairs. Matching is
     * a case-sensitive substring test on phone, nickname or remark name.
     */
    fun searchStudent(searchText: String): List<Any> {
        val data = mutableListOf<Any>()

        val result = mutableListOf<ContactBean>()

        mStudentSp.forEach { _, it ->
            if (it.mobilePhone?.contains(searchText) == true
                    || it.userNickName?.contains(searchText) == true
                    || it.remarkName?.contains(searchText) == true
            ) {
                result.add(it)
            }
        }
        if (result.isNotEmpty()) {
            data.add(CommonListTitleBean("学生"))
            data.addAll(result)
            var studentListTitle: CommonListTitleBean? = null

            mClassList?.let {
                it.forEach {
                    // Side effect: each class's studentList is replaced with its members that are
                    // found in the student map.
                    it.studentList = getClassNumber(it.uid)

                    result.forEach { student ->
                        if (it.uidSp?.indexOfKey(student.userAbsoluteId.myToInt(0)) ?: -1 >= 0) {
                            if (studentListTitle == null) {
                                studentListTitle = CommonListTitleBean("学习小组")
                                data.add(studentListTitle!!)
                            }
                            data.add(it to student)
                        }
                    }


                }
            }
        }
        return data
    }

    /**
     * Returns the classes that do not contain the student, as ArrayList<Any>; null when the id is
     * empty or no classes are loaded.
     */
    fun getNoInClassListBySyudentUserId(userAbsoluteId: String?): ArrayList<Any>? {
        if (userAbsoluteId.isNullOrEmpty()) {
            return null
        }
        return classList?.filterTo(ArrayList<Any>()) {
            it.uidSp?.indexOfKey(userAbsoluteId.myToInt(0)) ?: -1 < 0
        }
    }

    fun getClassListBySyudentUserId(userAbsoluteId: String?): List<ClassBriefBean>? {
        if (userAbsoluteId.isNullOrEmpty()) {
            return null
        }
        return classList?.filter {
            it.uidSp?.indexOfKey(userAbsoluteId.myToInt(0)) ?: -1 >= 0
        }
    }

    fun getClassStrByStudentUserId(userAbsoluteId: String?): String? {
        if (userAbsoluteId.isNullOrEmpty()) {
            return null
        }
        // Example: classes A and B give "A,B"; an empty match list gives an empty string, not
        // null.
        getClassListBySyudentUserId(userAbsoluteId)?.let { list ->
            return StringBuffer().apply {
                list.forEach {
                    append(it.className)
                    append(",")
                }
                if (this.isNotEmpty()) {
                    deleteCharAt(length - 1)
                }
            }.toString()
        }
        return null
    }

    /**
     * Resolves member ids to known students, dropping ids that are absent from the student map.
     */
    fun getClassNumber(uid: List<String>?): MutableList<ContactBean> {
        return mutableListOf<ContactBean>().apply {
            uid?.forEach {
                val bean = mStudentSp.get(it.myToInt(0))
                if (bean != null) {
                    this.add(bean)
                }
            }
        }

    }


    fun getStudentAndClassPreviewStr(): String {
        return "学生${this.mStudentSp.size()}人，学习小组${mClassList?.size ?: 0}个"
    }

    fun getStudentContactById(userId: String?): ContactBean? {
        if (userId.isNullOrEmpty()) {
            return null
        }
        return mStudentSp[userId.myToInt(0)]
    }

    fun isInContact(userId: String): Boolean {
        return getStudentContactById(userId) != null
    }

    fun getUpdateBean(): SingleAddressBookUpdater {
        return SingleAddressBookUpdater(orgId, mContactDataBean.lastUpdateTime)
    }

}
