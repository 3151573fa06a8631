/*
 * Returns a MaterialViewModel from Koin's getViewModel for the given lifecycle owner each time it
 * is invoked as a no-argument function.
 */
package com.dalvator.teacher.modules.material.mymaterial

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.dalvator.teacher.modules.material.MaterialViewModel
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// 通过Koin获取ViewModel实例
class MaterialViewModelFactory(private val owner: LifecycleOwner, private val qualifier: Qualifier? = null, private val parameters: ParametersDefinition? = null) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The qualifier and parameters default to null and are passed through unchanged.
        return owner.getViewModel(MaterialViewModel::class, qualifier, parameters)
    }
}
