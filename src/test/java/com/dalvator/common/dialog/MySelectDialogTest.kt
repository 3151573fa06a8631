/*
 * Drives MySelectDialog through its views. Each addSub group shows as a FlowLayout of TextView
 * chips inside selectGroupLayout, and tapping selectFinishTextView hands setOnFinishClick one list
 * of selected entities per group. The test maps those entities to ids to check single-choice and
 * multi-choice behaviour.
 */
package com.dalvator.common.dialog

import org.junit.After
import org.koin.core.context.stopKoin
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.data.OptionItemEntity
import com.dalvator.common.view.flowlayout.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MySelectDialogTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * A minimal OptionItemEntity whose selection flag the dialog reads and flips through
     * setSelect.
     */
    private class Option(private val id: String, private val name: String, private var selected: Boolean = false) : OptionItemEntity {
        override fun getId() = id
        override fun getItemName() = name
        override fun itemIsSelected() = selected
        override fun setSelect(isS: Boolean) {
            selected = isS
        }
    }

    /**
     * Picks the FlowLayout at groupIndex among the children of selectGroupLayout, skipping
     * children of any other type.
     */
    private fun chips(groupIndex: Int): List<TextView> {
        val groups = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.selectGroupLayout)!!
        val flow = (0 until groups.childCount).map { groups.getChildAt(it) }.filterIsInstance<FlowLayout>()[groupIndex]
        return (0 until flow.childCount).map { flow.getChildAt(it) as TextView }
    }

    /**
     * Callers take the first pick of each group, in addSub order: a single-choice group keeps only
     * the last tapped option, a preset selection counts, and tapping a pick again drops it.
     */
    @Test
    fun finishHandsOverThePicksOfEachGroupInOrder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val grades = listOf(Option("1", "一年级", selected = true), Option("2", "二年级"), Option("3", "三年级"))
        val subjects = listOf(Option("10", "语文"), Option("11", "数学"), Option("12", "英语"))
        var result: List<List<String>>? = null
        MySelectDialog(activity, 800, "年级 学科")
            .addSub("年级", grades, true)
            .addSub("学科", subjects, false)
            .setOnFinishClick { groups -> result = groups.map { group -> group.map { it.getId() } } }
            .show()

        // Trace: in grades, tapping id 3 replaces the preset id 1. In subjects, ids 10 then 12 are
        // picked, and tapping 10 again drops it, which leaves 12.
        chips(0)[2].performClick()
        chips(1)[0].performClick()
        chips(1)[2].performClick()
        chips(1)[0].performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.selectFinishTextView)!!.performClick()

        // Ids come out per group, in addSub order.
        assertEquals(listOf(listOf("3"), listOf("12")), result)
    }
}
