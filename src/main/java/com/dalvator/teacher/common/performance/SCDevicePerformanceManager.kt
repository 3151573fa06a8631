/*
 * Collects typed performance samples, keeps rolling windows of GPU image-processing rates and
 * screen refresh rates, and recomputes an integer average for the window just updated. CPU and
 * memory actions are stored nowhere and change no average.
 */
package com.dalvator.teacher.common.performance

object SCDevicePerformanceManager {

    const val PERFORMANCE_TYPE_GPU = 1
    const val PERFORMANCE_TYPE_CPU = 2
    const val PERFORMANCE_TYPE_MEMORY = 3
    const val PERFORMANCE_TYPE_FPS = 4

    /**
     * The averages start at 60 and 15 until the first sample of each kind arrives.
     */
    private var mCurAvgRefreshFps = 60

    private const val mMinScreenRefreshRate = 40
    private const val mMinImageFPSShouldProcess = 8
    private const val mMaxImageNeedAnalyzeCount = 5
    private const val mMaxScreenFPSNeedAnalyzeCount = 3

    private val mGpuImageProcessFPS = arrayListOf<Int>()
    private val mScreenRefreshFPS = arrayListOf<Int>()

    private var mCurAvgImageProcessFPS = 15

    fun init() {
    }

    /**
     * 发送性能消息
     */
    fun sendPerformanceAction(action: SCPerformanceAction) {
        when (action.type) {
            PERFORMANCE_TYPE_GPU -> {
                // The check runs before the add, so the window holds at most six GPU samples: at
                // size 6 one is dropped, then one is added.
                if (mGpuImageProcessFPS.size > mMaxImageNeedAnalyzeCount) {
                    mGpuImageProcessFPS.removeAt(0)
                }
                mGpuImageProcessFPS.add(action.value)
            }

            PERFORMANCE_TYPE_FPS -> {
                // The same rule caps screen samples at four.
                if (mScreenRefreshFPS.size > mMaxScreenFPSNeedAnalyzeCount) {
                    mScreenRefreshFPS.removeAt(0)
                }
                mScreenRefreshFPS.add(action.value)
            }
        }
        analyze(action.type)
    }

    /**
     * 判断处理后的动作是否需要降级
     */
    private fun analyze(updateActionType: Int) {
        when (updateActionType) {
            PERFORMANCE_TYPE_FPS -> {
                val count = mScreenRefreshFPS.size
                val sum = mScreenRefreshFPS.sum()
                // Integer division truncates, so samples 59, 60, 58 and 40 sum to 217 and average
                // 54.
                mCurAvgRefreshFps = sum / count
                if (mCurAvgRefreshFps < mMinScreenRefreshRate) {

                }
            }
            PERFORMANCE_TYPE_GPU -> {
                val count = mGpuImageProcessFPS.size
                val sum = mGpuImageProcessFPS.sum()
                mCurAvgImageProcessFPS = sum / count
                if (mCurAvgImageProcessFPS < mMinImageFPSShouldProcess) {

                }
            }
        }
    }

}
