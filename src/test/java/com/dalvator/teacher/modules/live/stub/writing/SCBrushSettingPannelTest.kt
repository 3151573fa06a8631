/*
 * Enters the class through the BoardClass rule and opens the writing tools panel. It taps the pen
 * twice to reach its settings popup, picks a colour there and draws a stroke. It then waits until
 * the ongoing course holds a line in that colour.
 */
package com.dalvator.teacher.modules.live.stub.writing

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.draws.BoardClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * From the writing tools, a second tap on the pen opens its settings; the colour picked there draws
 * the teacher's next stroke.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
@RunWith(RobolectricTestRunner::class)
class SCBrushSettingPannelTest {

    @get:Rule
    val board = BoardClass()

    @Test
    fun theColourPickedInThePenSettingsDrawsTheNextStroke() {
        val activity = board.enter().activity
        activity.findViewById<View>(R.id.blackboardWritingToolsView).performClick()
        val pen = activity.mPropertyInfo.mStubManager.getWritingToolsPannel().getPanel().findViewById<View>(R.id.mBrushIconView)
        // The first tap selects the pen; the second, below, opens its settings in a popup window.
        pen.performClick()
        pen.performClick()
        val colours = shadowOf(board.driver.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.mColorRecycleView)
        // The popup's list is measured and laid out at 600 by 400 so that its rows exist as
        // children; getChildAt(3) relies on this.
        colours.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        colours.layout(0, 0, 600, 400)
        // The row at index 3 is expected to give SCBrushColor3, the colour checked on the stroke
        // below.
        colours.getChildAt(3).performClick()

        board.stroke()
        board.driver.runUntil { SCDataModelBean.mOngoingCourse!!.mArrayOfDrawingActions.any { it is SCDrawingActionLine && it.mBrushOpt.color == SCBrushColor.SCBrushColor3 } }
    }
}
