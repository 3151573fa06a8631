package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.platform.navigation.Navigator

internal class ShowLiveClassAction1(
  private val value: String,
  private val activity: CourseEditNew2Activity
) : Function0<Unit> {
  override fun invoke() {
    // Passes value and the activity's current schedule id to the navigator.
    Navigator.showLiveClassAndCheckPermission(activity, value,
        activity.mCourseScheduleId)
  }
}
