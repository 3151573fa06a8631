/*
 * Wraps Koin's getViewModel in a function with no arguments. Each invoke fetches an
 * UploadFileViewModel for the given lifecycle owner, passing the qualifier and parameters through
 * unchanged.
 */
package com.dalvator.teacher.modules.mine.self

import androidx.lifecycle.LifecycleOwner
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class UploadFileViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> UploadFileViewModel {
    override fun invoke(): UploadFileViewModel = owner.getViewModel(UploadFileViewModel::class, qualifier, parameters)
}
