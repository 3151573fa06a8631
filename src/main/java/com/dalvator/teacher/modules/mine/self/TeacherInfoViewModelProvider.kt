/*
 * Fetches TeacherInfoViewModel on demand. Each invoke asks Koin for the view model of the given
 * lifecycle owner, passing through the optional qualifier and parameters.
 */
package com.dalvator.teacher.modules.mine.self

import androidx.lifecycle.LifecycleOwner
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class TeacherInfoViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> TeacherInfoViewModel {
    override fun invoke(): TeacherInfoViewModel = owner.getViewModel(TeacherInfoViewModel::class, qualifier, parameters)
}
