package com.dalvator.teacher.modules.material.team

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaterialTeamListActivityTest {

    private lateinit var driver: AppDriver

    @Before
    fun setUp() {
        driver = AppDriver()
    }

    @After
    fun tearDown() {
        driver.close()
    }

    @Test
    fun aTeamCreatedFromTheTeamListIsKeptAndListed() {
        val main = driver.loginAsTeacher()
        showMaterialTab(main)
        main.findViewById<View>(R.id.myTeamLayout)!!.performClick()
        driver.runUntil { driver.current is MaterialTeamListActivity }
        val list = driver.current!!
        list.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current is MaterialTeamEditActivity }
        driver.current!!.findViewById<EditText>(R.id.teamNameValueET)!!.setText("数学组")
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current === list && "数学组" in shownTexts(list) }
        assertEquals("数学组", driver.server.store.table("teams").single()["team_name"])
    }
}
