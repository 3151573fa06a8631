/*
 * Singleton function value that does nothing when invoked.
 */
package com.dalvator.teacher.modules.live.broadcast

internal object MoveStudentToBlackRoomNoOp : () -> Unit {
    override fun invoke() {}
}
