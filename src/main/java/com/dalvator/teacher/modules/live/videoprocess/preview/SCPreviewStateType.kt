/*
 * Lists the preview's stages, unknown, then context and surface creation, then surface and context
 * destruction, numbered 0 to 4.
 */
package com.dalvator.teacher.modules.live.videoprocess.preview

enum class SCPreviewStateType(value: Int) {
    SCPreviewStateTypeUnknown(value = 0),
    SCPreviewStateTypeHasCreateContext(value = 1),
    SCPreviewStateTypeHasCreateSurface(value = 2),
    SCPreviewStateTypeHasDestroySurface(value = 3),
    SCPreviewStateTypeHasDestroyContext(value = 4)
}
