/*
 * Bundles a camera position flag, which defaults to 0, with a camera size type as one immutable
 * value.
 */
package com.dalvator.teacher.modules.live.videoprocess

data class SCVideoProcessOption(
     //DeviceFront:1或 DeviceBack:0
     val mCameraPosition:Int = 0,
     //PIP布局,全屏布局,PPT布局,等大小
     val mCameraSize:SCCameraSizeType
){

     override fun toString(): String {
          return "SCVideoProcessOption(mCameraPosition=$mCameraPosition, mCameraSize=$mCameraSize)"
     }
}
