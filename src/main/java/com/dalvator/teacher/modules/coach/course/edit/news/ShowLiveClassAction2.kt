package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.platform.navigation.Navigator

internal class ShowLiveClassAction2(
  private val value: String,
  private val activity: CourseEditNew2Activity
) : Function0<Unit> {
  override fun invoke() {
    // The schedule id is read when invoked, not when this is constructed.
    Navigator.showLiveClassAndCheckPermission(activity, value,
        activity.mCourseScheduleId)
  }
}
