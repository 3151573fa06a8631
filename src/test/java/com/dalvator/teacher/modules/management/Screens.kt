package com.dalvator.teacher.modules.management

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.management.course.ClassCourseEditActivity
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.stubserver.routes.StartRoutes
import java.io.File

/** The shown view (of the shown activity, or the dialog above it) whose text is [text]. */
fun AppDriver.find(text: String, root: View? = dialog?.window?.decorView ?: current?.window?.decorView): View? = when {
    root == null || !root.isShown -> null
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(text, root.getChildAt(it)) }.firstOrNull()
    else -> null
}

/** Clicks the first clickable view at or above the view that shows [text], once it shows. */
fun AppDriver.click(text: String) {
    runUntil { find(text) != null }
    var view = find(text)!!
    while (!view.isClickable) view = view.parent as View
    view.performClick()
}

/** Scrolls the shown lists down, a little each step, until [text] shows. */
fun AppDriver.scrollTo(text: String) = runUntil {
    fun scroll(view: View) {
        if (view is RecyclerView) view.scrollBy(0, 300)
        if (view is ViewGroup) (0 until view.childCount).forEach { scroll(view.getChildAt(it)) }
    }
    find(text) != null || current!!.window.decorView.let { scroll(it); find(text) != null }
}

/** A course of the seeded teacher with one lesson today at 23:00 (not over while tests run), a student in it; gives the store's rows. */
fun AppDriver.courseToday(courseId: String = "7002", scheduleId: String = "9002"): Pair<MutableMap<String, Any?>, MutableMap<String, Any?>> {
    val today = TimeUtils.getCurrYMDStr()
    val teacher = LoginManager.getUserId().ifEmpty { StartRoutes.SEEDED_USER_ID }
    val course = mutableMapOf<String, Any?>(
        "course_id" to courseId, "course_name" to "五年级数学", "taught_by_user_id" to teacher, "teaching_method" to "1",
        "course_category_type" to "1", "for_grade" to "", "for_subject" to ""
    )
    val schedule = mutableMapOf<String, Any?>(
        "course_id" to courseId, "course_schedule_id" to scheduleId, "course_content" to "分数的加法",
        "course_time" to "$today 23:00:00", "course_end_time" to "$today 23:59:00", "lecture_teacher_id" to teacher,
        "teaching_method" to "1", "participants" to listOf(mapOf("user_id" to "30001", "user_name" to "小明", "bystander" to "0"))
    )
    server.store.table("courses").add(course)
    server.store.table("course_schedules").add(schedule)
    return course to schedule
}

/** Logs the teacher in and opens the page of the course that [courseToday] gave, once it shows. */
fun AppDriver.openCoursePage() {
    Navigator.showClassCourseEdit(loginAsTeacher(), "7002")
    runUntil { current is ClassCourseEditActivity && find("五年级数学") != null }
}

/** A grey PNG kept by the stand-in as an uploaded file; gives its address. */
fun AppDriver.uploadedImage(name: String): String {
    val bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
    File(server.uploadDir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return server.baseUrl + "uploads/" + name
}

/**
 * The teacher's homework 8001 "力的练习" (note, one image) for students 30001 小明 and 30002; 小明
 * handed in one image. Gives the hand-in's row.
 */
fun AppDriver.handedInHomework(): MutableMap<String, Any?> {
    val store = server.store
    store.table("users").add(mutableMapOf("user_id" to "30001", "user_nick_name" to "小明", "image_file_addr" to ""))
    store.table("homeworks").add(mutableMapOf(
        "homework_id" to "8001", "created_by" to StartRoutes.SEEDED_USER_ID, "created_at" to "2026-12-16 20:00:00",
        "title" to "力的练习", "note" to "完成练习册第三页", "schedule_id" to "", "course_content" to "",
        "files" to listOf(mapOf("file_id" to "5002", "file_url" to uploadedImage("5002.png"), "file_type" to "1")),
        "student_ids" to listOf("30001", "30002")
    ))
    val work = mutableMapOf<String, Any?>("homework_id" to "8001", "user_id" to "30001", "state" to "2",
        "body" to listOf(mapOf("type" to 1, "file" to mapOf("file_id" to "5001", "file_url" to uploadedImage("5001.png")))))
    store.table("homework_submissions").add(work)
    return work
}
