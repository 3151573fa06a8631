/*
 * Treats any status code other than 1, 2 or 3 as past.
 */
package com.dalvator.teacher.modules.coach

object CourseStatus {
    fun isPastCourse(statusCode: Int): Boolean {
        return statusCode != 1 && statusCode != 2 && statusCode != 3
    }
}
