/*
 * Names the seven processing lanes that SCVideoProcessContext keeps, one thread per lane.
 */
package com.dalvator.teacher.modules.live.videoprocess

/**
 * A new constant needs a matching branch in each SCVideoProcessContext dispatcher; otherwise its
 * tasks are dropped.
 */
enum class SCVideoProcessIndexType {

    SCVideoProcessIndexTypePixelBuffer,      // 主场录制中的处理帧数据
    SCVideoProcessIndexTypeFullScreenPixelBuffer, // 全屏录制的帧数据
    SCVideoProcessIndexTypeHeadPhoto,        // 旧的头像窗口录制
    SCVideoProcessIndexTypePopOverHeadPhoto, // 新的头像窗口录制
    SCVideoProcessIndexTypeFullScreen,       // 全屏的预览处理
    SCVideoProcessIndexTypeVideoPlayerPixelBuffer,  //视频播放独立录制的流程
    SCVideoProcessIndexTypeVideoPlayerPreview   //视频播放 预览切换圆角或者非圆角

}
