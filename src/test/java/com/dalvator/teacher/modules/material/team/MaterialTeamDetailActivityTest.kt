/*
 * Exercises the team detail screen. openTeam logs in, creates a team through the stub server's
 * createTeam route, looks the team's id up in the server store by its name, and opens the detail
 * activity for it through the Navigator. Each test calls openTeam first, so each works on one
 * freshly created team. One test adds a material to the team, renames the team through the edit
 * menu, and expects the same detail activity to show both the new name and the material. The other
 * seeds thirteen users and checks that only the members page shows the thirteenth.
 */
package com.dalvator.teacher.modules.material.team

import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickMenu
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.postAsTeacher
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertFalse
import org.junit.Test

class MaterialTeamDetailActivityTest : MaterialTest() {

    private fun openTeam(vararg members: String): String {
        val main = driver.loginAsTeacher()
        // Members become indexed form fields: openTeam("a", "b") posts teamUsers[0]=a and
        // teamUsers[1]=b alongside teamName.
        driver.postAsTeacher("biz_hq/edu/user/createTeam", mapOf("teamName" to "数学组") + members.mapIndexed { index, id -> "teamUsers[$index]" to id })
        val team = driver.server.store.find("teams", "team_name", "数学组")!!["team_id"].toString()
        Navigator.showMaterialTeamDetailActivity(main, team, "数学组")
        return team
    }

    @Test
    fun theAdminSeesTheTeamsMaterialsAndRenamesTheTeam() {
        val team = openTeam()
        driver.postAsTeacher("biz_hq/edu/materials/addTeamMaterial", mapOf("teamID" to team, "materialIDs[0]" to driver.createMaterial("分数讲义")))
        driver.runUntil { driver.current is MaterialTeamDetailActivity }
        val detail = driver.current!!
        driver.runUntil { "数学组" in shownTexts(detail) }
        detail.findViewById<View>(R.id.editTV)!!.performClick()
        driver.clickMenu("管理小组")
        driver.runUntil { driver.current is MaterialTeamEditActivity && driver.current!!.findViewById<EditText>(R.id.teamNameValueET)!!.text.toString() == "数学组" }
        driver.current!!.findViewById<EditText>(R.id.teamNameValueET)!!.setText("数学教研组")
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        // The identity check means the original detail instance, not a new one, must show the
        // rename and the team's material.
        driver.runUntil { driver.current === detail && "数学教研组" in shownTexts(detail) && "分数讲义" in shownTexts(detail) }
    }

    @Test
    fun pastTwelveMembersTheRestShowOnTheMembersPage() {
        val users = (1..13).map { n -> "9000$n".also { driver.server.store.table("users").add(mutableMapOf("user_id" to it, "user_nick_name" to "老师$n")) } }
        openTeam(*users.toTypedArray())
        driver.runUntil { driver.current is MaterialTeamDetailActivity && "老师1" in shownTexts(driver.current!!) }
        assertFalse("老师13" in shownTexts(driver.current!!))
        driver.current!!.findViewById<View>(R.id.showMoreMemberBtn)!!.performClick()
        driver.runUntil { driver.current is MaterialTeamMemberMoreActivity && "老师13" in shownTexts(driver.current!!) }
    }
}
