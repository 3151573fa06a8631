package com.dalvator.teacher.modules.live.draws

import org.junit.After
import org.koin.core.context.stopKoin
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The shape settings of the board: init reports the starting colour, line type and fill as
 * unchanged (isChg false); a tap on the dotted line makes the line dotted and reports it as a
 * change, solid and dotted never selected together.
 */
@RunWith(RobolectricTestRunner::class)
class SCShapeFillColorLayoutTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun initReportsStartAndLineTapSwitchesToDotted() {
        val layout = SCShapeFillColorLayout(RuntimeEnvironment.getApplication())
        val colors = ArrayList<Pair<SCBrushColor, Boolean>>()
        val fills = ArrayList<Pair<Boolean, Boolean>>()
        val lines = ArrayList<Pair<Boolean, Boolean>>()

        layout.init(3, true, false, true, true,
            { color, chg -> colors.add(color to chg) },
            { fill, chg -> fills.add(fill to chg) },
            { solid, chg -> lines.add(solid to chg) })

        assertEquals(listOf(SCBrushColor.SCBrushColor3 to false), colors)
        assertEquals(listOf(false to false), fills)
        assertEquals(listOf(true to false), lines)
        val solid = layout.findViewById<View>(R.id.solidLineIV)!!
        val dotted = layout.findViewById<View>(R.id.dottedLineIV)!!
        assertTrue(solid.isSelected)
        assertFalse(dotted.isSelected)

        // past the double-tap guard of the click callback
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        dotted.performClick()

        assertEquals(false to true, lines.last())
        assertFalse(solid.isSelected)
        assertTrue(dotted.isSelected)
    }

    @Test
    fun initWithFillReportsItOnceAsUnchanged() {
        val layout = SCShapeFillColorLayout(RuntimeEnvironment.getApplication())
        val fills = ArrayList<Pair<Boolean, Boolean>>()

        layout.init(3, true, true, true, true, { _, _ -> }, { fill, chg -> fills.add(fill to chg) }, { _, _ -> })

        assertEquals(listOf(true to false), fills)
    }
}
