package com.dalvator.teacher.modules.tool

import android.widget.TextView
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.platform.navigation.Navigator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The teaching plan editor (Navigator's call, which nothing makes): titled "新增教案" with a "下一步"
 * button, its index, text, import and drawing pages loaded into the screen's container with the
 * index page shown first; "下一步" shows one of them at a time, each in turn.
 */
@RunWith(RobolectricTestRunner::class)
class TeachingPlansEditorActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun opensOnTheIndexPageAndNextShowsEveryPage() {
        Navigator.showTeachingPlansEditorActivity(driver.app)
        driver.runUntil { driver.current is TeachingPlansEditorActivity }
        val editor = driver.current as TeachingPlansEditorActivity

        assertEquals("新增教案", editor.findViewById<TextView>(R.id.titleTextView)!!.text.toString())
        val next = editor.findViewById<TextView>(R.id.titleRightButton)!!
        assertEquals("下一步", next.text.toString())
        assertEquals(4, editor.supportFragmentManager.fragments.size)
        assertTrue(editor.indexFragment.isVisible)
        assertTrue(listOf(editor.textFragment, editor.importFragment, editor.drawFragment).none { it.isVisible })

        // Each tap shows the next step in order; the last step stays.
        for (step in listOf(editor.textFragment, editor.importFragment, editor.drawFragment, editor.drawFragment)) {
            next.performClick()
            driver.run(10)
            assertEquals(step, editor.supportFragmentManager.fragments.single { it.isVisible && it.view!!.isShown })
        }
    }
}
