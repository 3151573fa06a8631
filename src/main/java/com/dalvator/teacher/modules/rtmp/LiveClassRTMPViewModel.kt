/*
 * Exposes two course-schedule requests to the UI. Each call runs an HTTP request through
 * httpRequest and, on success, sets the result on its own LiveData; failures from both requests go
 * to the shared handleFailure.
 */
package com.dalvator.teacher.modules.rtmp

import androidx.lifecycle.MutableLiveData
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.teacher.modules.coach.bean.CourseDetailOutClassBean
import com.dalvator.teacher.modules.coach.dao.CourseService

class LiveClassRTMPViewModel(private val service: CourseService) : BaseViewModel() {

    /**
     * Set only when requestCourseDetail succeeds, so observers see successful results only, never
     * errors.
     */
    var requestCourseDetailSuccess = MutableLiveData<CourseDetailOutClassBean>()
    var requestStreamInfoSuccess = MutableLiveData<CourseRTMPBean>()

    fun requestCourseDetail(courseScheduleID: String) {
        httpRequest({ service.getCourseDetailWithStreamClass(courseScheduleID) }, { requestCourseDetailSuccess.value = it }, {
            handleFailure(it)
        })
    }

    fun requestStreamInfo(courseScheduleID: String) {
        httpRequest({ service.requestStreamInfo(courseScheduleID) }, { requestStreamInfoSuccess.value = it }, {
            handleFailure(it)
        })
    }

}
