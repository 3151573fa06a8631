package com.dalvator.teacher.modules.coach.course.edit.news

/**
 * Zero-argument bound reference to initData on the given activity.
 */
internal class InitDataReference(
  private val activity: CourseEditNew2Activity
) : Function0<Unit> {
  override fun invoke() {
    activity.initData()
  }
}
