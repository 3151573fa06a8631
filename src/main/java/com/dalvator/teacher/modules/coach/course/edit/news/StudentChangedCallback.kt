/*
 * Applies an edited student back to the fragment. It looks up the existing entry by user id in the
 * bystander map, then in the participant map. It removes the entry from both maps and reinserts it
 * into the map that matches the edited bystander flag. It then refreshes the student list.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.common.extensions.myToInt
import com.dalvator.teacher.modules.coach.CourseStudnetPayStatus
import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean

/** Moves the edited student between the bystander and participant lists. */
class StudentChangedCallback(private val fragment: CourseCreateNew2Fragment) :
    (CourseStudentInfoBean?) -> Unit {
  override fun invoke(bean: CourseStudentInfoBean?) {
    if (bean is CourseStudentInfoBean) {
      // myToInt is given 0 as its fallback value.
      val userId = bean.userId.myToInt(0)
      var info = fragment.mCommonCourseCreateBean.bystanders[userId]
      if (info == null) {
        info = fragment.mCommonCourseCreateBean.participants[userId]
      }
      // A student found in neither map is ignored, and the list is not refreshed.
      if (info == null) {
        return
      }
      fragment.mCommonCourseCreateBean.bystanders.remove(userId)
      fragment.mCommonCourseCreateBean.participants.remove(userId)
      // If isByStand is null, the entry is removed from both maps and not put back.
      if (bean.isByStand == true) {
        info.isBystand = true
        info.payStatus = CourseStudnetPayStatus.STATUS_NO_NEED_PAY_BYSTAND
        fragment.mCommonCourseCreateBean.bystanders.put(userId, info)
      }
      if (bean.isByStand == false) {
        info.isBystand = false
        // A null pay status becomes STATUS_FREE.
        info.payStatus = bean.payStatus ?: CourseStudnetPayStatus.STATUS_FREE
        fragment.mCommonCourseCreateBean.participants.put(userId, info)
      }
    }
    // This refresh also runs when the bean is null.
    fragment.updateStudentRecycleView()
  }
}
