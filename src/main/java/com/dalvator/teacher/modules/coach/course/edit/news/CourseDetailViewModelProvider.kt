/*
 * Supplies a CourseDetailViewModel when invoked by calling Koin's getViewModel on the stored
 * LifecycleOwner, passing the optional qualifier and parameter factory, so that owner's lifecycle
 * scopes the view model.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.lifecycle.LifecycleOwner

import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class CourseDetailViewModelProvider(val thisViewModel: LifecycleOwner, val qualifier: Qualifier? = null, val parameters: (() -> DefinitionParameters)? = null) : () -> CourseDetailViewModel {
    override fun invoke(): CourseDetailViewModel {
        return thisViewModel.getViewModel<CourseDetailViewModel>(qualifier, parameters)
    }
}
