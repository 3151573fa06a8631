/*
 * Failure callback that logs each failure and then forwards it to the optional handler, skipping
 * the forwarding when that handler is null.
 */
package com.dalvator.teacher.modules.material

import com.dalvator.common.data.Failure
import com.dalvator.common.utils.Logger

internal class RequestMaterialsFailureHandler(private val handleRequestMaterialsFailure: ((Failure) -> Unit)?) : (Failure) -> Unit {
    override fun invoke(it: Failure) {
        Logger.d(it)
        handleRequestMaterialsFailure?.invoke(it)
    }
}
