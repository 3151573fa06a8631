package com.dalvator.teacher.modules.coach.course.edit

import androidx.lifecycle.LifecycleOwner
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Deferred lookup: each invoke asks Koin for the CourseDetailViewModel held by owner, passing
 * qualifier and parameters through unchanged; either may be null.
 */
class CourseDetailViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier? = null, private val function: ParametersDefinition? = null) : Function0<CourseDetailViewModel> {
    override fun invoke(): CourseDetailViewModel = owner.getViewModel(CourseDetailViewModel::class, qualifier, function)
}
