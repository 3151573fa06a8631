/*
 * Callbacks from a video reader: the file opened with its duration or failed with a reason, play,
 * pause, stop, completion, current time in milliseconds, seeks and codec errors.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

interface SCVideoReaderInterface {
    fun onStartPlay();

    fun onOpenFileSuccess(filePath: String?, duration: Int);
    fun onOpenFileError(reason: SCVideoReaderErrorType, filePath: String?);
    fun onPlaySuccess(filePath: String?);
    fun onPauseSuccess(filePath: String?);
    fun onPlayStopSuccess(filePath: String?);
    fun onPlayCompletion(filePath: String?);
    fun onCurPlayTimeStamp(curPlayTimeStampMS: Int);
    fun onMediaCodecError();
    fun onSeekToTime(timestamp: Int, filePath: String?);

    /**
     * Has an empty default body, so implementers need not override it.
     */
    fun onCheckSync(timestamp: Long) {}
}
