/*
 * Holds the requests behind a contact's edit screen: changing a remark, removing the contact, and
 * loading the student's course schedule. Each method hands a service call to httpRequest and gives
 * it two handlers. The success handler posts to one of the LiveData fields, which the view
 * observes. The failure handler logs the error and passes it to handleFailure.
 */
package com.dalvator.teacher.modules.mine.addressbook.edit

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookService
import com.dalvator.teacher.modules.mine.addressbook.detail.CourseScheduleEntity

class EditUserInfoViewModel(private val service: AddressBookService) : BaseViewModel() {

    /**
     * Carries the remark name and content that were sent, not values read from the response; a
     * null half means that field was not passed.
     */
    var updateUserInfoSuccess = MutableLiveData<Pair<String?, String?>>()
    var deleteUserSuccess = MutableLiveData<Boolean>()
    var mCourseScheduleSuccess = MutableLiveData<CourseScheduleEntity>()
    /**
     * Fed by the same endpoint as mCourseScheduleSuccess; keeping them separate lets observers
     * tell a first load from a further page.
     */
    var mMoreCourseScheduleSuccess = MutableLiveData<CourseScheduleEntity>()

    fun updateUserInfo(
        orgId: String,
        userId: String,
        remarkUserType: String,
        newRemarkName: String? = null,
        newRemarkContent: String? = null
    ) {
        httpRequest(this, {
            service.updateStudentInfo(orgId, userId, remarkUserType, newRemarkName, newRemarkContent)
        }, {
            // Echoes the call's own arguments back, so observers see exactly what was submitted.
            updateUserInfoSuccess.value = Pair(newRemarkName, newRemarkContent)
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }


    fun requestDeleteContactsFromMyContact(
        orgId: String,
        userId: String,
        isStudent: Boolean
    ) {
        httpRequest(this, {
            service.requestDeleteContactsFromMyContact(orgId, userId, isStudent)
        }, {
            // Only ever set to true; a failed delete leaves this untouched and goes to
            // handleFailure instead.
            deleteUserSuccess.value = true
        }, {
            Logger.d(it)
            handleFailure(it)
        })
    }

    /**
     * 学员课表
     */
    fun getStudentCourseSchedule(
        orgId: String,
        studentID: String,
        courseStartTime: String,
        courseScheduleStatus: String,
        lookForward: String,
        pageSize: String
    ) {
        httpRequest(
            this,
            request = {
                service.studentCourseSchedule(
                    orgId,
                    studentID,
                    courseStartTime,
                    courseScheduleStatus,
                    lookForward,
                    pageSize
                )
            },
            success = {
                mCourseScheduleSuccess.value = it
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }

    /**
     * Sends the same request as getStudentCourseSchedule; only the LiveData it posts to differs.
     */
    fun getMoreStudentCourseSchedule(
        orgId: String,
        studentID: String,
        courseStartTime: String,
        courseScheduleStatus: String,
        lookForward: String,
        pageSize: String
    ) {
        httpRequest(
            this,
            request = {
                service.studentCourseSchedule(
                    orgId,
                    studentID,
                    courseStartTime,
                    courseScheduleStatus,
                    lookForward,
                    pageSize
                )
            },
            success = {
                mMoreCourseScheduleSuccess.value = it
            },
            failure = {
                Logger.d(it)
                handleFailure(it)
            }
        )
    }
}
