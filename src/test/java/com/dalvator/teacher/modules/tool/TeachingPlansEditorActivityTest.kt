package com.dalvator.teacher.modules.tool

import org.junit.After
import org.koin.core.context.stopKoin
import android.widget.TextView
import com.dalvator.teacher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The teaching plan editor: titled "新增教案" with a "下一步" button, its index, text, import and
 * drawing pages loaded into the screen's container with the index page shown first.
 */
@RunWith(RobolectricTestRunner::class)
class TeachingPlansEditorActivityTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun opensOnTheIndexPageWithAllFourPagesLoaded() {
        val editor = Robolectric.buildActivity(TeachingPlansEditorActivity::class.java).setup().get()

        assertEquals("新增教案", editor.findViewById<TextView>(R.id.titleTextView)!!.text.toString())
        assertEquals("下一步", editor.findViewById<TextView>(R.id.titleRightButton)!!.text.toString())
        val pages = editor.supportFragmentManager.fragments
        assertEquals(4, pages.size)
        assertTrue(editor.indexFragment.isVisible)
        assertTrue(listOf(editor.textFragment, editor.importFragment, editor.drawFragment).none { it.isVisible })
    }
}
