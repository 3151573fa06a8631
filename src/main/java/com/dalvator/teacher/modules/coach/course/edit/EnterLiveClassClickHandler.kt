/*
 * Handles a tap on the enter-classroom item. When the loaded course allows entry, it runs an app
 * upgrade check first and then opens the live class for this course and schedule. Otherwise it
 * shows a toast saying the class cannot be entered yet.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import com.dalvator.common.extensions.toast
import com.dalvator.teacher.common.addupgrade.AppUpgradeUtil
import com.dalvator.teacher.platform.navigation.Navigator

class EnterLiveClassClickHandler(private val activity: CourseEdit3Activity) : Function1<View, Unit> {
    override fun invoke(view: View) {
        val bean = activity.mCourseDetailBean
        if (bean != null && bean.isCanEnterLiveClass()) {
            // Both the no-upgrade and the check-failure callbacks open the live class with a
            // permission check, so a failed upgrade check does not block entry. A null courseId
            // does nothing.
            activity.mCourseDetailBean?.courseId?.let { courseId ->
                AppUpgradeUtil(
                    activity,
                    activity.mRemoteViewModel,
                    isShowProgressDialog = true,
                    noUpgradeCallback = {
                        Navigator.showLiveClassAndCheckPermission(
                            activity,
                            courseId,
                            activity.mCourseScheduleId
                        )
                    },
                    checkFailureCallBack = {
                        Navigator.showLiveClassAndCheckPermission(
                            activity,
                            courseId,
                            activity.mCourseScheduleId
                        )
                    }
                ).checkUpgradeApp()
            }
        } else {
            // Also reached while mCourseDetailBean is still null.
            activity.toast("课程未开始，不能进入课堂")
        }
    }
}
