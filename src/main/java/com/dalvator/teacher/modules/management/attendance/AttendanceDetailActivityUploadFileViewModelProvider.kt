/*
 * Lets a caller get the attendance screen's UploadFileViewModel lazily, as a Function0 it can call
 * when it is needed.
 */
package com.dalvator.teacher.modules.management.attendance

import androidx.lifecycle.LifecycleOwner

import com.dalvator.teacher.common.uploadfile.UploadFileViewModel

import kotlin.jvm.functions.Function0

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Each call resolves UploadFileViewModel through Koin, scoped to owner's ViewModel store.
 */
class AttendanceDetailActivityUploadFileViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<UploadFileViewModel> {
    override operator fun invoke(): UploadFileViewModel {
        // Koin returns the instance that the owner's store already holds for this class and
        // qualifier, so parameters take effect only on the first call.
        return owner.getViewModel(UploadFileViewModel::class,  qualifier, parameters)
    }
}
