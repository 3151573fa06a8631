/*
 * Loads a teacher's home data through UserService and publishes it to observers via LiveData,
 * logging any failure and handing it off.
 */
package com.dalvator.teacher.modules.teacher

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.login.UserService

class TeacherHomePageViewModel(private val service: UserService) : BaseViewModel() {
    /**
     * Receives the response bean on success; it may be null.
     */
    var requestTeacherInfoSuccess: MutableLiveData<TeacherHomeBean> = MutableLiveData()

    fun requestTeacherHomeInfo(userID: String? = null,
                               mobilePhone: String? = null,
                               isGetCourseInfo: Boolean? = null,
                               isGetFeeds: Boolean? = null){
        // All four filters go to the service unchanged, so any left null are passed as null.
        httpRequest({
            service.requestTeacherHomeInfo(userID, mobilePhone, isGetCourseInfo, isGetFeeds)
        }, { bean: TeacherHomeBean? ->
            requestTeacherInfoSuccess.value = bean
        }, { it: Failure ->
            Logger.e(it)
            handleFailure(it)
        })
    }
}
