/*
 * Asks AddressBookService for a student's course schedule and posts the result to one of two
 * LiveData fields. A first load goes to mCourseScheduleSuccess and a further page goes to
 * mMoreCourseScheduleSuccess, so observers can handle the two apart. Both methods pass their six
 * parameters through unchanged. On failure the error is logged and handed to handleFailure, and
 * neither LiveData changes.
 */
package com.dalvator.teacher.modules.mine.addressbook.course

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookService
import com.dalvator.teacher.modules.mine.addressbook.detail.CourseScheduleEntity

class StudentCourseScheduleViewModel  constructor(
    private val service: AddressBookService
) : BaseViewModel() {

    /**
     * These are vars, so if one is reassigned, observers already attached to the old instance stop
     * getting results.
     */
    var mCourseScheduleSuccess = MutableLiveData<CourseScheduleEntity>()
    var mMoreCourseScheduleSuccess = MutableLiveData<CourseScheduleEntity>()

    fun getStudentCourseSchedule(
        orgId: String,
        studentID: String,
        courseStartTime: String,
        courseScheduleStatus: String,
        lookForward: String,
        pageSize: String
    ) {

        // This is the same request as getMoreStudentCourseSchedule; only the LiveData that gets
        // the result differs.
        httpRequest({service.studentCourseSchedule(orgId,studentID,courseStartTime,courseScheduleStatus,lookForward,pageSize)}, {
            mCourseScheduleSuccess.value = it
        }, { failure: Failure ->
            Logger.d(failure)
            // After a failure, mCourseScheduleSuccess keeps its previous value.
            handleFailure(failure)
        })
    }

    fun getMoreStudentCourseSchedule(
        orgId: String,
        studentID: String,
        courseStartTime: String,
        courseScheduleStatus: String,
        lookForward: String,
        pageSize: String
    ) {
        httpRequest({service.studentCourseSchedule(orgId,studentID,courseStartTime,courseScheduleStatus,lookForward,pageSize)}, {
            // Posting to its own field keeps a further page apart from the first-load result.
            mMoreCourseScheduleSuccess.value = it
        }, { failure: Failure ->
            Logger.d(failure)
            handleFailure(failure)
        })
    }
}
