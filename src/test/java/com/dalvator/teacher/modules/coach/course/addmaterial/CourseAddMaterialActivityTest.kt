/*
 * Checks that a material chosen on the add-material screen lands in the course being edited: the
 * material is created on the server, an edit session is set as current, a row is picked and
 * confirmed, and the session's material list is read after the screen finishes.
 */
package com.dalvator.teacher.modules.coach.course.addmaterial

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.CourseSteps
import com.dalvator.teacher.modules.coach.LoggedInTest
import com.dalvator.teacher.modules.coach.course.detail.CourseEditLiveData
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CourseAddMaterialActivityTest : LoggedInTest() {

    @Test
    fun aMaterialPickedFromTheTeachersOwnIsHandedToTheCourse() {
        val id = driver.createMaterial("分数讲义")
        // What a course's edit session hands over before it opens the screen.
        val course = CourseEditLiveData().also { CourseEditLiveData.setCurrCourseEditLiveData(it) }
        Navigator.showCourseAddMaterialActivity(main, CourseAddMaterialActivity.TYPE_MATERIAL)
        driver.runUntil { driver.current is CourseAddMaterialActivity && CourseSteps.shows(driver.current!!, "分数讲义") }
        val page = driver.current!!
        CourseSteps.tapRow(page, "分数讲义")
        page.findViewById<View>(R.id.titleRightButton).performClick()
        driver.runUntil { page.isFinishing }
        // Exactly one material, the one created above, is handed over.
        assertEquals(listOf(id), course.materialList.value!!.map { it.materialId })
    }
}
