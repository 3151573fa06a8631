/*
 * Holds a Boolean LiveData that observers can watch for the outcome of creating a course.
 */
package com.dalvator.teacher.modules.coach.course.detail

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel

class CreateCourseViewModel : BaseViewModel() {
    var createCourseSuccess: MutableLiveData<Boolean> = MutableLiveData()

    fun createCourse(name: String) {
    }
}
