/*
 * Playback events reported by a segment player.
 */
package com.dalvator.teacher.modules.live.videocard

interface SCVideoCardPlayerInterface {
    fun onCurPosition(time: Long) // 切片当前播放位置
    fun onCompletion() // 切片播放结束
    fun onPlaySuccess() // 切片开始播放
    fun onPlayFailure()
    fun onPauseSuccess()
    fun onResumeSuccess()
}
