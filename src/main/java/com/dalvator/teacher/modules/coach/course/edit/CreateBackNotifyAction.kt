package com.dalvator.teacher.modules.coach.course.edit

import android.os.Handler
import android.os.Looper
import com.dalvator.teacher.modules.coach.bean.CreateCourseBackBean
import com.dalvator.common.platform.observe.ObservableManager

internal class CreateBackNotifyAction(val fragment: CourseCreateFragment, private val createCourseBackBean: CreateCourseBackBean) : () -> Unit {
    override fun invoke() {
        // The key follows isFromCalendarPage, so calendar and course-list observers each get their
        // own refresh-and-enter-room event.
        ObservableManager.get().notify(
            if (fragment.isFromCalendarPage) "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM_is_from_calendar" else "KEY_REFRESH_COURSE_LIST_AND_ENTER_ROOM",
            createCourseBackBean
        )
        // close the page shortly after the observers have been notified
        // Main-looper handler, so finish runs on the UI thread 500 ms after notify returns.
        Handler(Looper.getMainLooper()).postDelayed(CreateBackNotifyRunnable(this), 500L)
    }
}
