/*
 * Enumerates the states a video reader can be in: unknown, started, paused, stopped or completed.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

/*
 * 视频读取状态
 */
enum class SCVideoReaderStateType {

    SCVideoReaderStateTypeUnknown,

    SCVideoReaderStateTypeStart,

    SCVideoReaderStateTypePause,

    SCVideoReaderStateTypeStop,

    SCVideoReaderStateTypeCompletion,

}
