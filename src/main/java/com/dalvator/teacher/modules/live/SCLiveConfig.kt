/*
 * Groups fixed feature switches for the live class screens. Every member except isAutoRecord is a
 * const val, so Kotlin inlines its value at each use, while isAutoRecord is a plain val read at
 * runtime.
 */
package com.dalvator.teacher.modules.live

object SCLiveConfig {
    /* 老师是否可以添加资料 */
    const val canAddMaterials = true
    /* 显示课程详情 */
    const val isShowCourseDetail = true
    const val isShowCharge = true
    const val isShowMusic = true
    /* 是否显示设备检测 */
    const val isShowDeviceCheck = true
    /* 标准版显示学生视频 */
    const val isShowStandardVideo = true
    /* 是否显示扎花 */
    const val isShowFlower = false
    /* 手动旋转 */
    const val isShowManualRotation = false
    const val isOpenScreenShot = false
    /* 是否压缩学生列表 */
    const val isNeedMinimizeStudentList = true
    /* 自动录制开关 */
    val isAutoRecord = false
}
