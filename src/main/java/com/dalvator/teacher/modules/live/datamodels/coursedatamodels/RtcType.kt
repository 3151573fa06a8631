/*
 * Names the two real-time communication providers that this code distinguishes between.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

enum class RtcType {
    AgoraRtcType,   //声网
    WujiRtcType    //无极
}
