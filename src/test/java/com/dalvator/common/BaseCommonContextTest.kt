/*
 * Checks that BaseCommonContext.init, given the Robolectric application, sets up routing so
 * ARouter can resolve its interceptor service by path.
 */
package com.dalvator.common

import org.junit.After
import org.koin.core.context.stopKoin
import com.alibaba.android.arouter.facade.service.InterceptorService
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseCommonContextTest {

    /**
     * Stopping Koin after each test drops any global Koin context the test left in this process.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun initRegistersTheRouteTablesFoundOnTheClassPath() {
        BaseCommonContext.init(RuntimeEnvironment.getApplication())
        // ARouter's own tables name its interceptor service; without them navigation can't start.
        assertNotNull(ARouter.getInstance().build("/arouter/service/interceptor").navigation() as? InterceptorService)
    }
}
