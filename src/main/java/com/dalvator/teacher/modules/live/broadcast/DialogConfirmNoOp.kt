/*
 * Shared do-nothing () -> Unit, for dialogs needing no confirm action.
 */
package com.dalvator.teacher.modules.live.broadcast

internal object DialogConfirmNoOp : () -> Unit{
    override fun invoke() {
        //空实现
    }
}
