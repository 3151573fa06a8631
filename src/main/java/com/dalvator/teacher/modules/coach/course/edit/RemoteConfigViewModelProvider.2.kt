package com.dalvator.teacher.modules.coach.course.edit

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dalvator.teacher.common.remoteconfig.RemoteConfigViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Supplies the remote config ViewModel through Koin for this owner. The qualifier and parameters
 * are passed through as given, and either may be null.
 */
class RemoteConfigViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
    /**
     * The return type is narrowed from ViewModel so callers get the concrete type without a cast.
     */
    override fun invoke(): RemoteConfigViewModel {
        return owner.getViewModel(
            RemoteConfigViewModel::class,
            qualifier,
            parameters
        )
    }
}
