package com.dalvator.teacher.modules.mine.self

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.mine.self.datas.SelfInfoDatas
import com.dalvator.teacher.modules.mine.self.panel.EditInfoPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The profile's text fields (qualification, style, idea, course description) are edited in
 * EditInfoPanel, laid over the screen; the teach-year picker opens on the teacher's year.
 */
@RunWith(RobolectricTestRunner::class)
class EditInfoPanelTest {

    @After
    fun tearDown() = stopKoin()

    private fun content(activity: Activity): ViewGroup = activity.findViewById(android.R.id.content)

    @Test
    fun completeSendsTheTypedTextThenClosesAndAnOpenPanelIsNotStacked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sent = mutableListOf<String>()
        var closed = 0
        EditInfoPanel.getInstance(activity).setData("教学风格", "耐心", "可以填写自己的教学风格")
            .setCallback({ sent.add(it) }, { closed++ }).show()
        // A second panel while one is open adds nothing to the screen.
        EditInfoPanel.getInstance(activity).setData("教学理念", null, "").setCallback({ sent.add("second:$it") }, {})
        assertEquals(1, (0 until content(activity).childCount).count { content(activity).getChildAt(it).findViewById<View>(R.id.titleContainer) != null })
        assertEquals("教学风格", activity.findViewById<TextView>(R.id.titleTextView)!!.text.toString())

        activity.findViewById<EditText>(R.id.inputEditText)!!.setText("耐心细致")
        // The buttons take no second tap within their interval of the (fake) clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.completeButton)!!.performClick()

        assertEquals(listOf("耐心细致"), sent)
        assertEquals(1, closed)
        assertNull(activity.findViewById<View>(R.id.titleContainer))
    }

    @Test
    fun teachYearPickerOpensOnTheTeachersYearOrOnZero() {
        val (position, years) = SelfInfoDatas.teachYearData("5")
        assertEquals(61, years.size)
        assertEquals("5年", years[position])
        assertEquals(0, SelfInfoDatas.teachYearData("五").first)
    }
}
