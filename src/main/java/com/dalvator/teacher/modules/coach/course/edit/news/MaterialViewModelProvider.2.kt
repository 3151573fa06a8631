package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dalvator.teacher.modules.material.MaterialViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Deferred supplier for MaterialViewModel. Koin resolves it against owner only when invoke runs.
 * Qualifier and parameter definition are forwarded exactly as given.
 */
internal class MaterialViewModelProvider(
  private val owner: LifecycleOwner,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<ViewModel> {
  override fun invoke(): MaterialViewModel = owner.getViewModel(MaterialViewModel::class, qualifier,
      function)
}
