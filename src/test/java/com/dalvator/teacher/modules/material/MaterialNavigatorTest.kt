/*
 * Checks which screen MaterialNavigator.showMaterialDetail starts for each materialType. Every
 * type in the map is shown from a bare activity, then Robolectric's record of the next started
 * activity is read. The unmapped type "2" must start nothing.
 */
package com.dalvator.teacher.modules.material

import android.app.Activity
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.modules.material.book.MaterialBookDetailActivity
import com.dalvator.teacher.modules.material.detail.seriesdetail.MaterialSerialDetailActivity
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailNewActivity
import com.dalvator.teacher.modules.material.image.MaterialImagesDetailActivity
import com.dalvator.teacher.modules.material.image.MaterialSingleImageDetailActivity
import com.dalvator.teacher.modules.material.video.MaterialVideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MaterialNavigatorTest : MaterialTest() {

    @Test
    fun eachMaterialTypeOpensItsOwnDetailScreenAndOthersNone() {
        // A plain Activity built by Robolectric serves as the caller; no app screen is needed to
        // start the detail screens.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Types "3" and "6" both open the video player.
        val screens = mapOf(
            "1" to MaterialDetailNewActivity::class.java, "3" to MaterialVideoPlayerActivity::class.java,
            "6" to MaterialVideoPlayerActivity::class.java, "4" to MaterialSingleImageDetailActivity::class.java,
            "11" to MaterialSerialDetailActivity::class.java, "21" to MaterialBookDetailActivity::class.java,
            "22" to MaterialImagesDetailActivity::class.java
        )
        screens.forEach { (type, screen) ->
            MaterialNavigator.showMaterialDetail(activity, MaterialBriefBean().apply { materialType = type; materialId = "7" })
            // nextStartedActivity also removes the intent it returns, so each pass sees only its
            // own start and the final assertNull finds nothing left over. The type is the failure
            // message, so a mismatch names it.
            assertEquals(type, screen.name, shadowOf(driver.app).nextStartedActivity.component!!.className)
        }
        MaterialNavigator.showMaterialDetail(activity, MaterialBriefBean().apply { materialType = "2"; materialId = "7" })
        assertNull(shadowOf(driver.app).nextStartedActivity)
    }
}
