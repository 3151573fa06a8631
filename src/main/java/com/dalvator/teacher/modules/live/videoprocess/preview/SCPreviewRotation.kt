package com.dalvator.teacher.modules.live.videoprocess.preview

/**
 * The rotation types that can be applied to the rendered image
 */
enum class SCPreviewRotation {
    SCPreviewRotationNormal,
    SCPreviewRotation_90,
    SCPreviewRotation_180,
    SCPreviewRotation_270;

    /**
     * Converts the rotation type to an integer
     *
     * @return the rotation as an integer
     */
    fun asInt(): Int {
        // Degrees: Normal gives 0, and the others give the number in their name.
        var resultRotation = 0
        when (this) {
            SCPreviewRotationNormal -> {
            }
            SCPreviewRotation_90 ->
                resultRotation = 90
            SCPreviewRotation_180 ->
                resultRotation = 180
            SCPreviewRotation_270 ->
                resultRotation = 270
        }

        return resultRotation
    }
}
