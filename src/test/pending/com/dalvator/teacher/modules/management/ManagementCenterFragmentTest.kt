package com.dalvator.teacher.modules.management

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.utils.TimeUtils
import com.dalvator.stubserver.StubServer
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The main screen's management and teaching-centre tabs of a teacher of their own: today's class
 * course listed from the stand-in, and the teacher named in the teaching centre's header.
 */
@RunWith(RobolectricTestRunner::class)
class ManagementCenterFragmentTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ToolsOrgBackend.startSignedIn()
        val today = TimeUtils.getCurrYMDStr()
        server.store.table("courses").add(
            mutableMapOf("course_id" to "7001", "course_name" to "初二物理提高班", "taught_by_user_id" to LoginManager.getUserId())
        )
        server.store.table("course_schedules").add(
            mutableMapOf(
                "course_id" to "7001", "course_schedule_id" to "9001", "course_content" to "第一讲 力",
                "course_time" to "$today 19:00:00", "course_end_time" to "$today 20:00:00",
                "lecture_teacher_id" to LoginManager.getUserId()
            )
        )
    }

    @After
    fun stop() = server.stop()

    @Test
    fun todaysCourseIsListedAndTeacherNamed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ToolsOrgBackend.waitUntil("today's courses") {
            main.findViewById<RecyclerView>(R.id.courseRecyclerView)?.findViewById<TextView>(R.id.courseContentTV) != null
        }
        val list = main.findViewById<RecyclerView>(R.id.courseRecyclerView)!!
        assertEquals("初二物理提高班", list.findViewById<TextView>(R.id.courseContentTV)!!.text.toString())
        assertEquals(LoginManager.getUserName(), main.findViewById<TextView>(R.id.teacherNameTV)!!.text.toString())
    }
}
