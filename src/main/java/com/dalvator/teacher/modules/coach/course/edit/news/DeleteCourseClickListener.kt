/*
 * When the delete icon is tapped, shows a risk warning with cancel and confirm buttons. Only on
 * confirm does it ask the view model to delete the current course schedule.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import android.widget.ImageView
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.teacher.R

internal class DeleteCourseClickListener(
  private val activity: CourseEditNew2Activity
) : Function1<ImageView, Unit> {
  override fun invoke(it: ImageView) {
    //删除
    if (activity.mCourseDetailBean==null){
      return
    }
    val cancel = activity.getStringExt(R.string.cancel)
    val confirm = activity.getStringExt(R.string.confirm)
    TwoButtonDialog(activity, "风险提示",
        "讲次会永久性删除，删除后你的学生将再不会看到该讲次以及该讲次的回放。你确认要删除吗？",
        cancel, confirm, onOk = {
      activity.mViewModel.deleteCourseSchedules(activity.mCourseScheduleId)
    })
  }
}
