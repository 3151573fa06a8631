/*
 * Marks a custom frame position as either the beginning or the end.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

enum class SCVideoReaderCustomFramePosition {
    SCVideoReaderCustomFramePositionBegin,
    SCVideoReaderCustomFramePositionEnd
}
