/*
 * Supplies a RemoteConfigViewModel for the given lifecycle owner on each invoke. It resolves the
 * view model through Koin with the stored qualifier and parameter definition, either of which may
 * be null.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class RemoteConfigViewModelProvider(
  private val owner: LifecycleOwner,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<ViewModel> {
  /**
   * The return type narrows ViewModel, so callers get the concrete type without casting.
   */
  override fun invoke(): RemoteConfigViewModel =
      owner.getViewModel(RemoteConfigViewModel::class, qualifier, function)
}
