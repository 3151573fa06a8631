package com.dalvator.teacher.modules.live

import org.junit.After
import org.koin.core.context.stopKoin
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.broadcast.LiveClassroom
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The shade over the class while it connects: shown with its spinning image and text, then the
 * text and image go at once and the shade itself only when its fade has run; the classroom takes it
 * away once its data and media channels are connected.
 */
@RunWith(RobolectricTestRunner::class)
class SCBroadcastShadeLayoutTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun shadeShowsWaitingTextAndFadesOut() {
        val shade = SCBroadcastShadeLayout(RuntimeEnvironment.getApplication())
        shade.updateWaitingText("老师正在进入教室")

        shade.enableShade(true)
        val text = shade.findViewById<TextView>(R.id.mTextWaiting)!!
        assertEquals(View.VISIBLE, shade.visibility)
        assertEquals("老师正在进入教室", text.text.toString())
        assertNotNull(shade.findViewById<View>(R.id.mImageWaiting)!!.animation)

        shade.enableShade(false)
        assertEquals(View.INVISIBLE, text.visibility)
        assertEquals(View.INVISIBLE, shade.findViewById<View>(R.id.mImageWaiting)!!.visibility)
        assertEquals(View.VISIBLE, shade.findViewById<View>(R.id.mShadeView)!!.visibility)
    }

    @Test
    fun theClassroomTakesTheShadeAwayOnceConnected() {
        val classroom = LiveClassroom()
        try {
            classroom.enter()
            val shade = classroom.activity.findViewById<SCBroadcastShadeLayout>(R.id.shadeLayout)
            // Shown (it starts gone), then faded out.
            classroom.driver.runUntil { shade.visibility == View.INVISIBLE }
        } finally {
            classroom.close()
        }
    }
}
