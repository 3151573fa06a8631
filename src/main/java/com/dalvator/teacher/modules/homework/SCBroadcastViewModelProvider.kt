/*
 * Fetches the broadcast view model from Koin, scoped to the given lifecycle owner, on each invoke,
 * forwarding the optional qualifier and parameter supplier.
 */
package com.dalvator.teacher.modules.homework

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

import com.dalvator.teacher.modules.live.SCBroadcastViewModel

import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

class SCBroadcastViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val function: (() -> DefinitionParameters)?
) : () -> ViewModel {
    /**
     * The declared return type is the base ViewModel, so callers cast to reach broadcast members.
     */
    override fun invoke(): ViewModel {
        return owner.getViewModel(
            SCBroadcastViewModel::class,
            qualifier,
            function
        )
    }
}
