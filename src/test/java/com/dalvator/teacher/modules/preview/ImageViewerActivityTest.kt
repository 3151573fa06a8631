/*
 * Builds the image viewer directly with Robolectric. Two image addresses go into a Bundle under
 * "imageList", and the Bundle goes into the intent extra "bundle". The test checks that the pager
 * holds one page per address and that the close button finishes the activity. No AppDriver is
 * involved, so tearDown stops Koin itself.
 */
package com.dalvator.teacher.modules.preview

import org.junit.After
import org.koin.core.context.stopKoin
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.dalvator.teacher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The image viewer: one page an image of the list it is given, closed by its button.
 */
@RunWith(RobolectricTestRunner::class)
class ImageViewerActivityTest {

    /**
     * Stopping Koin after the test lets the next test's application start a fresh Koin context.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun pagesThroughTheGivenImagesAndCloses() {
        val bundle = Bundle().apply {
            putStringArrayList("imageList", arrayListOf("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png"))
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity::class.java).putExtra("bundle", bundle)
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, intent).setup().get()

        // Two addresses give a pager adapter count of 2.
        assertEquals(2, viewer.findViewById<ViewPager>(R.id.imagePreViewViewPager)!!.adapter!!.count)
        viewer.findViewById<View>(R.id.closeBtn)!!.performClick()
        assertTrue(viewer.isFinishing)
    }
}
