package com.dalvator.teacher.modules.homework.camera

/**
 * Preview modes that CameraManager uses to size its view and choose the aspect ratio.
 */
enum class CameraStatus {
    /**
     * 相机关闭
     */
    NO_CAMERA,
    /**
     * 150dp 正方形小窗预览
     */
    SMALL_CAMERA,
    /**
     * 全屏预览，使用屏幕宽高比
     */
    FULL_CAMERA
}
