/*
 * Runs class-management requests for an organization and reports each result through its own
 * LiveData: creating, renaming and deleting classes, adding or removing members, and loading class
 * lists. Each method wraps one ClassService call in httpRequest, sets the matching MutableLiveData
 * on success, and on failure logs the error and passes it to handleFailure. Member lists are not
 * taken from the response itself but from ContactDataBundleManager's manager for the organization,
 * the same manager that requestMyClass updates when withUID is true.
 */
package com.dalvator.teacher.modules.mine.addressbook.myclass

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.JsonUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookService
import com.dalvator.teacher.modules.mine.addressbook.data.ContactDataBundleManager

class ClassViewModel constructor(

        val classService: ClassService,
        private val contactService: AddressBookService

) : BaseViewModel() {

    var requestCreateClassSuccess = MutableLiveData<ClassBriefBean>()
    var requestClassDetailSuccess = MutableLiveData<List<ContactBean>>()
    var requestAddStudentSuccess = MutableLiveData<Boolean>()
    var requestUpdateClassSuccess = MutableLiveData<Boolean>()
    var requestDeleteClassSuccess = MutableLiveData<Boolean>()
    var requestAllClassSuccess = MutableLiveData<ClassListBean?>()

    fun requestCreateClass(orgId: String, className: String, lecturerTeacherID: String? = null, studentIDs: String? = null) {
        httpRequest(this, {
            classService.requestCreateClass(orgId, className, lecturerTeacherID, studentIDs)
        }, {
            requestCreateClassSuccess.value = it
        }, {
            Logger.d(it)
            this.handleFailure(it)
        })
    }

    fun requestUpdateClass(orgId: String, classId: String, className: String? = null) {
        httpRequest(this, {
            classService.requestUpdateClass(orgId, classId, className)
        }, {
            requestUpdateClassSuccess.value = true
        }, {
            Logger.d(it)
            this.handleFailure(it)
        })
    }

    fun requestDeleteClass(orgId: String, classId: String) {
        // The service takes ids as a bracketed list, so a single id such as 12 is sent as "[12]".
        val classIds = "[${classId}]"
        httpRequest(this, {
            classService.requestDeleteClass(orgId, classIds)
        }, {
            requestDeleteClassSuccess.value = true
        }, {
            Logger.d(it)
            this.handleFailure(it)
        })
    }

    fun requestClassStudents(orgId: String, classId: String) {

        //老师的所有班级
        httpRequest(this, {
            // Asks for the teacher's classes with uids included, so the matching class's uid can
            // be looked up locally below.
            classService.requestAllMyClass(orgId, true, classId, "1")
        }, {
            // Null is posted when the response is null, has no classes, lacks classId, or no
            // manager exists for orgId, so observers must treat null as no members.
            var classList: List<ContactBean>? = null
            if (it != null && !it.classList.isNullOrEmpty()) {
                val group = it.classList?.find { it.classId == classId }
                if (group != null) {
                    val manager = ContactDataBundleManager.getSpecificContactManager(orgId)
                    classList = manager?.getClassNumber(group.uid)
                }
            }
            requestClassDetailSuccess.value = classList
        }, {
            Logger.d(it)
            this.handleFailure(it)
        })
    }

    fun requestEditClassMembers(orgId: String, classId: String, contactList: List<ContactBean>, isAdd: Boolean) {
        // Serializes each contact into one JSON object; items that are not ContactBean become
        // empty strings.
        val strUserIds = JsonUtils.toArrayStr2(contactList, {
            //{"userID":3535,"delete":1},
            if (it is ContactBean) {
                if (isAdd) {
                    "{\"userID\":${it.userAbsoluteId}}"
                } else {
                    "{\"userID\":${it.userAbsoluteId},\"delete\":1}"
                }
            } else {
                ""
            }
        })

        // When serialization yields nothing, no request is made and no LiveData is set.
        if (strUserIds.isNullOrEmpty()) {
            return
        }
        httpRequest(this, {
            classService.requestEditClassMembers(orgId, classId, strUserIds)
        }, {
            // Posts isAdd rather than true, so false here means a removal succeeded, not a
            // failure.
            requestAddStudentSuccess.value = isAdd
        }, {
            Logger.d(it)
            this.handleFailure(it)
        })
    }

    fun requestMyClass(orgId: String, withUID: Boolean) {
        httpRequest(this, {
            classService.requestAllMyClass(orgId, withUID, null, "1")
        }, {
            // The cached class data is refreshed only when uids were requested, because
            // requestClassStudents looks classes up by uid.
            if (withUID) {
                ContactDataBundleManager.getSpecificContactManager(orgId)?.updateClass(it?.classList)
            }
            requestAllClassSuccess.value = it
        }, {
            Logger.d(it)
            this.handleFailure(it)
        })
    }
}
