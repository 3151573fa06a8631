/*
 * Ranks notifications by level, rising by 100 from info to error.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

enum class SCNotificationType(var notifyLevel: Int) {
    SCNOTIFY_INFO(101), SCNOTIFY_WARNING(201), SCNOTIFY_SEVERE_WARNING(301), SCNOTIFY_ERROR(401)
}
