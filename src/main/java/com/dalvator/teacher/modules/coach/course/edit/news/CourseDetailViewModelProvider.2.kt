package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.lifecycle.LifecycleOwner
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Defers the view model lookup: each invoke asks Koin for CourseDetailViewModel with this owner,
 * qualifier and parameters.
 */
internal class CourseDetailViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier? = null,
    private val parameters: ParametersDefinition? = null
) : () -> CourseDetailViewModel {

    override fun invoke(): CourseDetailViewModel = owner.getViewModel(CourseDetailViewModel::class, qualifier, parameters)
}
