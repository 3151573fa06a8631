/*
 * Builds an SCFilterGroup the way the live video pipeline does: a beauty filter first, then the
 * custom colour filters. It then switches through every SCCustomFilterDefine value, so each colour
 * filter is loaded from the assets once. The assertion reads the group's first filter back as
 * SCBeautyFilter and expects five inner filters. Koin's global context is stopped after the test.
 */
package com.dalvator.teacher.modules.live.videoprocess

import com.dalvator.teacher.modules.live.videoprocess.filters.SCBeautyFilter
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.live.videoprocess.filters.SCLiveCustomFilters
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The camera picture's filters, built as SCVideoProcess builds them (GL itself doesn't run here). */
@RunWith(RobolectricTestRunner::class)
class SCFilterGroupTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theBeautyChainAndEveryColourFilterLoadFromTheAppsAssets() {
        val context = RuntimeEnvironment.getApplication()
        val group = SCFilterGroup(context)
        group.addFilter(SCBeautyFilter(context))
        group.addFilter(SCLiveCustomFilters(context))
        // values() walks every entry in enum order, so a filter type added to the enum is covered
        // without changing the test.
        SCCustomFilterDefine.values().forEach { group.switchFilterWithType(it) }
        // Index 0 is the beauty filter because it was added to the group first.
        assertEquals(5, (group.filters[0] as SCBeautyFilter).filters.size)
    }
}
