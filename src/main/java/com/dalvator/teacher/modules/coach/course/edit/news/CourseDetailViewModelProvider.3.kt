package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Gives this ViewModel to callers on demand. Each invoke resolves CourseDetailViewModel through
 * Koin against owner's lifecycle. A null qualifier or definition is passed through as is.
 */
internal class CourseDetailViewModelProvider(
  private val owner: LifecycleOwner,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<ViewModel> {
  override fun invoke(): CourseDetailViewModel =
      owner.getViewModel(CourseDetailViewModel::class, qualifier, function)
}
