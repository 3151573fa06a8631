/*
 * Defers fetching the CourseDetailViewModel until invoked: the owner, qualifier and parameters are
 * captured now, and the Function0 shape lets it stand wherever a () -> CourseDetailViewModel
 * factory is expected.
 */
package com.dalvator.teacher.modules.management.course

import androidx.lifecycle.LifecycleOwner

import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * 对CourseDetailViewModel 请求
 */
class ClassCourseEditActivityCourseDetailViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<CourseDetailViewModel> {
    /**
     * Koin resolves the ViewModel on each call; a null qualifier picks the unnamed definition and
     * null parameters pass none.
     */
    override fun invoke(): CourseDetailViewModel {
        return owner.getViewModel(CourseDetailViewModel::class, qualifier, parameters)
    }

}
