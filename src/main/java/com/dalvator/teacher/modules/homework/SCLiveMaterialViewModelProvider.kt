/*
 * On each invoke, asks Koin for the live material view model tied to the stored lifecycle owner,
 * passing the optional qualifier and parameter supplier through.
 */
package com.dalvator.teacher.modules.homework

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class SCLiveMaterialViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : () -> ViewModel {
    /**
     * The result is typed as plain ViewModel, so a caller needs a cast to use it as the material
     * view model.
     */
    override fun invoke(): ViewModel {
        return owner.getViewModel(
            SCLiveMaterialViewModel::class,
            qualifier,
            function
        )
    }
}
