/*
 * Wraps a Koin ViewModel lookup as a no-argument function, so that a ClassViewModel for the given
 * owner can be fetched later, for example by handing this object to lazy.
 */
package com.dalvator.teacher.modules.management.course

import androidx.lifecycle.LifecycleOwner

import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * 对ClassViewModel 请求
 */
class ClassCourseEditActivityClassViewModelProvider(private val owner: LifecycleOwner, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) : Function0<ClassViewModel> {
    /**
     * Koin resolves the instance through the owner's ViewModel store, so repeated calls for the
     * same owner return the same ClassViewModel.
     */
    override fun invoke(): ClassViewModel {
        return owner.getViewModel(ClassViewModel::class, qualifier, parameters)
    }
}
