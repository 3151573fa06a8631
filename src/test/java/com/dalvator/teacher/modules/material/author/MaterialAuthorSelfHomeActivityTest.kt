/*
 * Opens the material author home page for the logged-in teacher and for a second teacher added
 * straight into the server's store. It checks the header line and which materials are listed. The
 * second test builds the screen itself with Robolectric so it can recreate it and see the list
 * come back from saved state.
 */
package com.dalvator.teacher.modules.material.author

import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** A tall screen, so that the list lays out every row it holds. */
@Config(qualifiers = "h2000dp")
class MaterialAuthorSelfHomeActivityTest : MaterialTest() {

    @Test
    fun theAuthorsPageShowsTheAuthorAndTheirMaterialsAndAnotherTeachersPublicOnesOnly() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        // The teacher's own user record supplies the nickname expected in the header. It is also
        // copied as the base of the second teacher.
        val me = driver.server.store.find("users", "user_id", LoginManager.getUserId())!!
        // An empty name is passed for the own page; the expected header still carries the nickname
        // taken from the store.
        Navigator.showMaterialAuthorSelfHomeActivity(main, LoginManager.getUserId(), "")
        driver.runUntil {
            driver.current is MaterialAuthorSelfHomeActivity &&
                shownTexts(driver.current!!).containsAll(listOf("我是${me["user_nick_name"]}", "分数讲义"))
        }

        // Another teacher, with a public material and a private one.
        driver.server.store.table("users").add(me.toMutableMap().apply { putAll(mapOf("user_id" to "20001", "user_nick_name" to "李老师", "user_true_name" to "李老师")) })
        // Each material is created as this teacher, then its store record is handed to "20001" and
        // marked public "1" or private "0".
        for ((name, public) in listOf("方程讲义" to "1", "私人笔记" to "0")) {
            driver.server.store.find("materials", "material_id", driver.createMaterial(name))!!.putAll(mapOf("owner_id" to "20001", "public" to public))
        }
        Navigator.showMaterialAuthorSelfHomeActivity(main, "20001", "李老师")
        driver.runUntil { shownTexts(driver.current!!).containsAll(listOf("我是李老师", "方程讲义")) }
        // Checked only once "方程讲义" is shown, so the private material's absence is not just the
        // list still loading.
        assertFalse("私人笔记" in shownTexts(driver.current!!))
    }

    @Test
    fun theAuthorsMaterialsAreShownAgainAfterTheScreenIsRecreated() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        Navigator.showMaterialAuthorSelfHomeActivity(main, LoginManager.getUserId(), "")
        driver.runUntil { driver.current is MaterialAuthorSelfHomeActivity }
        // The same screen, turned as a rotation turns it: its pages' fragments are restored from their saved state.
        val home = Robolectric.buildActivity(MaterialAuthorSelfHomeActivity::class.java, driver.current!!.intent).setup()
        driver.runUntil { "分数讲义" in shownTexts(home.get()) }
        home.recreate()
        driver.runUntil { "分数讲义" in shownTexts(home.get()) }
        // This activity was built outside the driver, so its life cycle is ended here by hand.
        home.pause().stop().destroy()
    }
}
