/*
 * Passes an edit result, which may be null, unchanged to the activity's handleEditCourseSuccess.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

internal class HandleEditCourseSuccessReference(
  private val activity: CourseEditNew2Activity
) : Function1<Boolean?, Unit> {
  override fun invoke(isSuccess: Boolean?) {
    activity.handleEditCourseSuccess(isSuccess)
  }
}
