/*
 * Declares callbacks for camera lifecycle results; open, restart and switch also report the camera
 * position as an Int.
 */
package com.dalvator.teacher.modules.live.videoprocess

interface SCCameraStateInterface {

    fun onCameraOpenSuccess(position: Int)
    fun onPauseSuccess()
    fun onRestartSuccess(position: Int)
    fun onCameraStopSuccess()
    fun onCameraSwitchPosition(newPosition: Int)

}
