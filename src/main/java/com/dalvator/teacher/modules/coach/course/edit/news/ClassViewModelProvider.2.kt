package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Deferred supplier for ClassViewModel, resolved by Koin on owner at invoke time. Nullable
 * qualifier and parameters are forwarded without change.
 */
internal class ClassViewModelProvider(
  private val owner: LifecycleOwner,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?
) : Function0<ViewModel> {
  override fun invoke(): ClassViewModel = owner.getViewModel(ClassViewModel::class, qualifier,
      function)
}
