/*
 * Lets a caller get the attendance screen's SuperViewModel lazily, as a Function0 it can call when
 * needed.
 */
package com.dalvator.teacher.modules.management.attendance

import androidx.lifecycle.LifecycleOwner

import com.dalvator.teacher.modules.management.SuperViewModel

import kotlin.jvm.functions.Function0

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Each call resolves SuperViewModel through Koin, scoped to owner's ViewModel store.
 */
class AttendanceDetailActivitySuperViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<SuperViewModel> {
    override operator fun invoke(): SuperViewModel {
        // Koin returns the instance that the owner's store already holds for this class and
        // qualifier, so parameters take effect only on the first call.
        return owner.getViewModel(SuperViewModel::class,  qualifier, parameters)
    }
}
