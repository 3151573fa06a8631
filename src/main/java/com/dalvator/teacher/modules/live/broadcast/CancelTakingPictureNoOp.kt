package com.dalvator.teacher.modules.live.broadcast

/**
 * No-op action for cancelling picture taking.
 */
internal object CancelTakingPictureNoOp : () -> Unit {
    /**
     * Does nothing, for places that require an action but need no response.
     */
    override fun invoke() {}
}
