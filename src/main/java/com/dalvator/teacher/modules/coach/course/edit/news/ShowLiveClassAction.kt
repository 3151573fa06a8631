package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.platform.navigation.Navigator

internal class ShowLiveClassAction(
  private val courseId: String,
  private val activity: CourseEditNew2Activity
) : Function0<Unit> {
  override fun invoke() {
    // Passes the course id and the activity's current schedule id to the navigator.
    // The schedule id is read when invoked, not when this is constructed.
    Navigator.showLiveClassAndCheckPermission(activity, courseId,
        activity.mCourseScheduleId)
  }
}
