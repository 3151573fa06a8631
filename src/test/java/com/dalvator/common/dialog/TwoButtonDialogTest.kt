/*
 * Checks TwoButtonDialog and FourButtonDialog by reading the TextViews inside dialogButtonLayout,
 * in layout order. A TwoButtonDialog shows from its constructor alone, since show() is never
 * called on it, and it closes before running the chosen action. A FourButtonDialog builds a button
 * for each option text that is not null.
 */
package com.dalvator.common.dialog

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TwoButtonDialogTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * Only TextView children count, so other views in the row don't shift the indices.
     */
    private fun buttons(): List<TextView> {
        val layout = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.dialogButtonLayout)!!
        return (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<TextView>()
    }

    /** Callers pass the cancel action first and the ok action second, and open dialogs from them. */
    @Test
    fun leftButtonRunsOnCancelRightRunsOnOkEachAfterClosing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val dialog = TwoButtonDialog(activity, "提示", "确定删除？", "取消", "删除", false,
            { calls.add("cancel") }, { calls.add("ok:" + ShadowDialog.getLatestDialog().isShowing) })

        val (left, right) = buttons()
        assertEquals("取消", left.text.toString())
        assertEquals("删除", right.text.toString())
        right.performClick()
        assertEquals(listOf("ok:false"), calls)
        assertFalse(dialog.isShowing)

        // Named arguments leave the title and button texts at their defaults; index 0 is still the
        // cancel button.
        TwoButtonDialog(activity, message = "重试？", onCancel = { calls.add("cancel") }, onOk = { calls.add("ok") })
        buttons()[0].performClick()
        assertEquals(listOf("ok:false", "cancel"), calls)
    }

    /** A FourButtonDialog leaves out the options whose text is null. */
    @Test
    fun fourButtonDialogSkipsNullOptions() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picked = mutableListOf<Int>()
        // With two null texts out of five, three buttons remain: the two non-null options and the
        // cancel text.
        FourButtonDialog(activity, "应用到哪些课？", null, "未开课的", "本节课", null, "取消",
            cancelBlock = { picked.add(1) }, enterBlock = { picked.add(2) },
            isBoldEnter = { picked.add(3) }, exitBlock = { picked.add(4) }).show()
        val texts = buttons().map { it.text.toString() }
        assertEquals(listOf("未开课的", "本节课", "取消"), texts)
        // The second shown button runs only the isBoldEnter block, which records 3.
        buttons()[1].performClick()
        assertEquals(listOf(3), picked)
    }
}
