/*
 * Puts one material into a series and opens the series from my materials list. Its detail must
 * list the member material. Clicking the author layer must then open the author self home screen.
 */
package com.dalvator.teacher.modules.material.detail

import android.view.View
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.author.MaterialAuthorSelfHomeActivity
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.detail.seriesdetail.MaterialSerialDetailActivity
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.createSeries
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.Test

class MaterialSerialDetailActivityTest : MaterialTest() {

    @Test
    fun aSeriesInMyMaterialsOpensWithItsMaterials() {
        val main = driver.loginAsTeacher()
        val member = driver.createMaterial("分数讲义")
        driver.createSeries("五年级数学", member)
        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "五年级数学" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "五年级数学").performClick()
        driver.runUntil { driver.current is MaterialSerialDetailActivity && "分数讲义" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.authorLayer)!!.performClick()
        driver.runUntil { driver.current is MaterialAuthorSelfHomeActivity }
    }
}
