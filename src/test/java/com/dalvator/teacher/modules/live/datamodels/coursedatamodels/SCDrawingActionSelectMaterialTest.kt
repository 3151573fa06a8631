/*
 * Parses a select-material action from its comma-separated text and checks that each field reads
 * back and that toString writes the same fields again, now in brackets.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** A select-material action as the class channel carries it: "[drawing index,6,material,page]". */
@RunWith(RobolectricTestRunner::class)
class SCDrawingActionSelectMaterialTest {

    /**
     * Stops the global Koin context after each test, so it does not carry over into the next one.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun aSelectMaterialActionReadsBackAsWritten() {
        // The text carries no brackets; 5, 17 and 2 fill the drawing index, material and page, and
        // the fixed 6 returns in toString.
        val action = SCDrawingActionSelectMaterial.selectionMaterialFromStr("5,6,17,2")!!

        assertEquals(5, action.mDrawingIndex)
        assertEquals(17L, action.mMaterialID)
        assertEquals(2, action.mPageNum)
        assertEquals("[5,6,17,2]", action.toString())
    }
}
