/*
 * Supplies a ClassViewModel on demand: each invoke calls Koin's getViewModel on the given
 * LifecycleOwner with the optional qualifier and parameter factory, so the instance is scoped to
 * that owner.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import androidx.lifecycle.LifecycleOwner

import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class ClassViewModelProvider(val thisViewModel: LifecycleOwner, val qualifier: Qualifier? = null, val parameters: (() -> DefinitionParameters)? = null) : () -> ClassViewModel {
    override fun invoke(): ClassViewModel {
        return thisViewModel.getViewModel<ClassViewModel>(qualifier, parameters)
    }
}
