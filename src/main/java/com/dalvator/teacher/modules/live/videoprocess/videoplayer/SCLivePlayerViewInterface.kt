/*
 * Callbacks for play-state changes, minimizing with duration, play time and preview URL, and the
 * minimized view's play and stop taps.
 */
package com.dalvator.teacher.modules.live.videoprocess.videoplayer

interface SCLivePlayerViewInterface {
    fun onStartPlay();
    fun onPausePlay();
    fun onStopPlay();
    fun onRestartPlay();
    fun onPlayComplete();

    fun onMinimizePlay(duration: Int, playTime: Int, previewUrl: String);
    fun minimizeClickPlay()
    fun minimizeClickStop()
}
