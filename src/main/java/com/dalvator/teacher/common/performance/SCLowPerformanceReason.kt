/*
 * Enumerates low-performance reasons; each code is a constructor parameter only, not a readable
 * property.
 */
package com.dalvator.teacher.common.performance

enum class SCLowPerformanceReason(reasonCode: Int) {
    SCLowPerformanceReasonUnknown(0),
    SCLowPerformanceReasonGPUProcessRateSlow(1),
    SCLowPerformanceReasonLowMemory(2),
    SCLowPerformanceReasonLowFPS(3),
    SCLowPerformanceReasonHighCPUUsed(4)
}
