package com.dalvator.teacher.modules.live.broadcast

/**
 * Completes picture taking without a picture.
 */
internal class CancelTakingPictureAction(
    private val owner: PictureTakingInterface
) : () -> Unit {

    /**
     * Passing null completes picture taking with no picture.
     */
    override fun invoke() {
        owner.completeOnTakingPicture(null)
    }
}
