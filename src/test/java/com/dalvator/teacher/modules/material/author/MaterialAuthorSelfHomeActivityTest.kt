package com.dalvator.teacher.modules.material.author

import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test

class MaterialAuthorSelfHomeActivityTest : MaterialTest() {

    @Test
    fun theAuthorsPageShowsTheAuthorAndTheirMaterials() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        val nickName = driver.server.store.find("users", "user_id", LoginManager.getUserId())!!["user_nick_name"]
        Navigator.showMaterialAuthorSelfHomeActivity(main, LoginManager.getUserId(), "")
        driver.runUntil {
            driver.current is MaterialAuthorSelfHomeActivity &&
                shownTexts(driver.current!!).containsAll(listOf("我是$nickName", "分数讲义"))
        }
    }
}
