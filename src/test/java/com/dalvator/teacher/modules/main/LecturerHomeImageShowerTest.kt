/*
 * Shows LecturerHomeImageShower over a bare FragmentActivity, driven by AppDriver, whose server
 * returns files written to its upload folder under the uploads/ path. One test writes a white PNG,
 * shows the dialog, recreates the activity, and waits until the restored fragment, found again by
 * its tag, holds a BitmapDrawable. The other points the dialog at a file that is never written,
 * taps save, and waits for the failure toast. The driver is closed after each test.
 */
package com.dalvator.teacher.modules.main

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The image dialog of the lecturer's home page. */
@RunWith(RobolectricTestRunner::class)
class LecturerHomeImageShowerTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun theImageStillLoadsAfterTheScreenIsRotated() {
        val image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        File(driver.server.uploadDir, "7001.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // setup() takes the activity through create, start and resume, so the dialog can be shown
        // on it at once.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        LecturerHomeImageShower.newInstance(driver.server.baseUrl + "uploads/7001.png").show(host.get())
        driver.run(200)

        // recreate destroys this fragment instance, so the one checked below is the copy the
        // fragment manager restores under the same tag.
        host.recreate()
        val shower = host.get().supportFragmentManager.findFragmentByTag("LecturerHomeImageShower") as LecturerHomeImageShower
        driver.runUntil { shower.requireView().findViewById<ImageView>(R.id.mainImageView)!!.drawable is BitmapDrawable }
    }

    @Test
    fun savingAnImageThatCannotBeDownloadedSaysItFailed() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val shower = LecturerHomeImageShower.newInstance(driver.server.baseUrl + "uploads/missing.png")
        shower.show(host.get())
        driver.run(200)

        shower.requireView().findViewById<TextView>(R.id.saveTV).performClick()
        // runUntil keeps the loop turning, because the failed download reports only after its
        // request returns.
        driver.runUntil { ShadowToast.getTextOfLatestToast() == "保存失败" }
    }
}
