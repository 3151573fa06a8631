package com.dalvator.teacher.modules.live.menu

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import com.dalvator.teacher.modules.material.coursefolder.MaterialCourseFolderDetailActivity
import com.dalvator.teacher.modules.material.coursefolder.MaterialCourseFoldersActivity
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The classroom's right menu: the settings popover turns the eye protection on over the board and
 * lets everyone speak (the class is told), and the writing tools panel opens; the classroom tools take
 * a snapshot of the board.
 */
@RunWith(RobolectricTestRunner::class)
class SCMenuListLayoutTest {

    private val classroom = LiveClassroom()

    @After
    fun tearDown() = classroom.close()

    @Test
    fun settingsAndWritingToolsOpenFromTheMenu() {
        classroom.enter()
        classroom.joinStudent()
        val activity = classroom.activity

        activity.findViewById<View>(R.id.classroomSettingView).performClick()
        classroom.popover.findViewById<View>(R.id.eyeSwitchButton).performClick()
        assertNotNull(activity.findViewById<View>(R.id.drawingLayout).foreground)
        classroom.popover.findViewById<View>(R.id.freeTalkSwitchButton).performClick()
        classroom.driver.runUntil { classroom.received.any { it.second.contains("[-1,148,0]") } }

        activity.findViewById<View>(R.id.blackboardWritingToolsView).performClick()
        assertTrue(activity.mPropertyInfo.mStubManager.isShownWithWritingToolsPanel())
    }

    /** 课堂工具 → 截图 uploads the board's snapshot for the lesson, whose course folder then shows it. */
    @Test
    fun aSnapshotFromTheClassroomToolsShowsInTheLessonsFolder() {
        classroom.enter()
        classroom.activity.findViewById<View>(R.id.classroomToolsView).performClick()
        classroom.popover.findViewById<View>(R.id.snapshotButton).performClick()
        val shots = classroom.driver.server.store.table("course_screenshots")
        classroom.driver.runUntil { shots.isNotEmpty() }
        // 资料 → 课程文件夹 → the lesson (分数).
        val driver = classroom.driver
        Navigator.showSelfAllMaterialListActivity(classroom.activity)
        driver.runUntil { driver.current is MaterialFolderListActivity && "课程文件夹" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "课程文件夹").performClick()
        driver.runUntil { driver.current is MaterialCourseFoldersActivity && "分数" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "分数").performClick()
        val name = shots.single()["file_name"].toString()
        driver.runUntil { driver.current is MaterialCourseFolderDetailActivity && name in shownTexts(driver.current!!) }
    }
}
