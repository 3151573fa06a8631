/*
 * Creates a team from the team list, reached through the material tab's team entry. The test then
 * checks that the list activity it returns to shows the new name, and that the stub server's teams
 * table holds exactly one row with that name.
 */
package com.dalvator.teacher.modules.material.team

import com.dalvator.teacher.modules.material.MaterialTest
import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Test

class MaterialTeamListActivityTest : MaterialTest() {

    @Test
    fun aTeamCreatedFromTheTeamListIsKeptAndListed() {
        val main = driver.loginAsTeacher()
        val home = driver.showMaterialTab(main)
        home.findViewById<View>(R.id.myTeamLayout)!!.performClick()
        driver.runUntil { driver.current is MaterialTeamListActivity }
        val list = driver.current!!
        list.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current is MaterialTeamEditActivity }
        driver.current!!.findViewById<EditText>(R.id.teamNameValueET)!!.setText("数学组")
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current === list && "数学组" in shownTexts(list) }
        // single() also fails if saving created more than one team row.
        assertEquals("数学组", driver.server.store.table("teams").single()["team_name"])
    }
}
