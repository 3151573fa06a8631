/*
 * Supplies a MaterialViewModel on each invoke by calling Koin's getViewModel on the given
 * LifecycleOwner with the optional qualifier and parameters, so the owner's lifecycle scopes the
 * view model.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.lifecycle.LifecycleOwner

import com.dalvator.teacher.modules.material.MaterialViewModel

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class MaterialViewModelProvider(val thisViewModel: LifecycleOwner, val qualifier: Qualifier? = null, val parameters: (() -> DefinitionParameters)? = null) : () -> MaterialViewModel {
    override fun invoke(): MaterialViewModel {
        return thisViewModel.getViewModel<MaterialViewModel>(qualifier, parameters)
    }
}
