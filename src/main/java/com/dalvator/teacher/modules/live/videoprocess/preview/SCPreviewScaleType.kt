package com.dalvator.teacher.modules.live.videoprocess.preview

/**
 * The scale types that can be applied to the rendered image
 */
enum class SCPreviewScaleType {

    /**
     * CENTER_CROP keeps aspect ratio zooms into the center of the viewport
     */
    SCPreviewScaleTypeCrop,

    /**
     * CENTER_INSIDE keeps the aspect ratio the whole image fits into the viewport
     */
    SCPreviewScaleTypeCenterInside
}
