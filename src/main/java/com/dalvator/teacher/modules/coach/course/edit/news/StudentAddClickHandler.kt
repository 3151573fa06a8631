/*
 * Turns a clicked student item into a CourseStudentInfoBean for a not-yet-saved course and opens
 * CourseStudentInfoManager on it. The item may be an OutClassParticipantBean or a ContactBean, and
 * fields are copied from whichever it is. Any other type leaves those fields at their defaults.
 * Edits come back through StudentChangedCallback, which updates the fragment's student maps.
 */
package com.dalvator.teacher.modules.coach.course.edit.news

import com.dalvator.teacher.modules.coach.bean.CourseStudentInfoBean
import com.dalvator.teacher.modules.coach.bean.OutClassParticipantBean
import com.dalvator.teacher.modules.coach.course.edit.CourseStudentInfoManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean

/** Opens the student info editor for a clicked student item. */
class StudentAddClickHandler(private val fragment: CourseCreateNew2Fragment) :
    (Any) -> Unit {
  override fun invoke(item: Any) {
    val info = CourseStudentInfoBean(
        fragment.mOrgId
    )
    // The ids stay null because the course is new, and free status follows the fragment's course
    // bean.
    info.courseId = null
    info.courseScheduleId = null
    info.isNewCourse = true
    info.isCourseFree = fragment.mCourseCreateBean.isFree()
    when (item) {
      is OutClassParticipantBean -> {
        info.userId = item.getUserAbsoluteId()
        info.imageFileAddr = item.imageFileAddr
        info.mobilePhone = item.mobilePhone
        info.isByStand = item.isBystand
        info.userRemarkName = item.getUserRemarkName()
        info.payStatus = item.payStatus
      }
      is ContactBean -> {
        info.userId = item.getUserAbsoluteId()
        info.imageFileAddr = item.imageFileAddr
        info.mobilePhone = item.mobilePhone
        info.isByStand = item.isBystand
        // Only contacts get a zero class duration, and their remark name comes from getUserName.
        info.gotoClassDuration = 0
        info.userRemarkName = item.getUserName()
        info.payStatus = item.payStatus
      }
    }
    info.isCanDelete = true
    // The second argument is true unless the course is public.
    CourseStudentInfoManager.newInstance(info, !fragment.isPublicCourse(), true)
        .setOnCompleteListener(StudentChangedCallback(fragment))
        .show(fragment.requireActivity())
  }
}
