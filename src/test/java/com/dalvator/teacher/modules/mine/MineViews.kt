package com.dalvator.teacher.modules.mine

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvator.stubserver.StubServer
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.modules.main.MainActivity
import java.text.SimpleDateFormat
import java.util.Locale

/** The first TextView under this view (itself included) that reads [text], or null. */
fun View.findText(text: String): TextView? = if (this is TextView && this.text.toString() == text) this
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findText(text) } }

/** The list row (the RecyclerView's child) that holds this view. */
fun View.row(): View = if (parent is androidx.recyclerview.widget.RecyclerView) this else (parent as View).row()

/**
 * Logs the seeded teacher in on a device with GL ES 2 (the camera previews draw with it).
 */
fun AppDriver.loginAsTeacherWithOpenGlEs2(): android.app.Activity {
    org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.ActivityManager::class.java))
        .setDeviceConfigurationInfo(android.content.pm.ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
    return loginAsTeacher()
}

/** Logs in and shows the Me tab (the main screen's last tab), as its tab click does; returns the tab's view. */
fun AppDriver.showMeTab(): View {
    val main = loginAsTeacherWithOpenGlEs2() as MainActivity
    val mine = main.supportFragmentManager.fragments.filterIsInstance<MineNewFragment>().single()
    main.setTabSelected(main.supportFragmentManager.fragments.indexOf(mine))
    run(2000)
    return mine.requireView()
}

/** Logs in and opens the address book as the management tab's menu does; returns it shown. */
fun AppDriver.openAddressBook(): android.app.Activity {
    com.dalvator.teacher.platform.navigation.Navigator.showAddressBookActivity(loginAsTeacherWithOpenGlEs2())
    runUntil { current is com.dalvator.teacher.modules.mine.addressbook.AddressBookActivity }
    run(2000)
    return current!!
}

/** A student user the server knows, in the seeded teacher's address book when [inBook]. */
fun StubServer.addStudent(userId: String, name: String, phone: String, inBook: Boolean = true) {
    store.table("users").add(mutableMapOf("user_id" to userId, "user_nick_name" to name, "mobile_phone" to phone, "user_type" to 1))
    if (inBook) store.table("contacts").add(mutableMapOf(
        "owner_id" to StartRoutes.SEEDED_USER_ID, "org_id" to "0", "contact_user_id" to userId, "remark_user_type" to "1",
        "user_contact_id" to store.nextId(), "user_nick_name" to name, "remark_name" to "", "mobile_phone" to phone,
        "deleted" to "0", "updated_at" to "2026-01-01 00:00:00"
    ))
}

/**
 * A lesson [id] of the seeded teacher, an hour long from [days] days from now, with [participants]
 * (user id to part_status, "1": in class) and [bystanders]; gives its start time.
 */
fun StubServer.addLesson(id: String, name: String, days: Int, participants: Map<String, String>, bystanders: List<String> = emptyList()): String {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    val start = System.currentTimeMillis() + days * 86_400_000L
    store.table("course_schedules").add(mutableMapOf(
        "course_id" to "40000", "course_schedule_id" to id, "course_content" to name,
        "course_time" to format.format(start), "course_end_time" to format.format(start + 3_600_000L),
        "lecture_teacher_id" to StartRoutes.SEEDED_USER_ID,
        "participants" to participants.map { (user, status) -> mapOf("user_id" to user, "part_status" to status) },
        "bystanders" to bystanders.map { mapOf("user_id" to it) }
    ))
    return format.format(start)
}
