/*
 * Holds the owner, qualifier and parameters so that a SuperViewModel can be resolved through Koin
 * only when this function object is invoked, such as inside lazy.
 */
package com.dalvator.teacher.modules.management.course

import androidx.lifecycle.LifecycleOwner

import com.dalvator.teacher.modules.management.SuperViewModel

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * SuperViewModel的代理请求
 */
class ClassCourseEditActivitySuperViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<SuperViewModel> {
    /**
     * The result is scoped to owner, so calls on the same owner get the same SuperViewModel.
     */
    override fun invoke(): SuperViewModel {
        return owner.getViewModel(SuperViewModel::class, qualifier, parameters)
    }
}
