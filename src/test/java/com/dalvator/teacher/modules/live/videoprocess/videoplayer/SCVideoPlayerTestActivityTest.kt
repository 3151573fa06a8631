package com.dalvator.teacher.modules.live.videoprocess.videoplayer

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.platform.navigation.NavigatorProtocol
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The class video player's try-out screen opens by its route. Its player draws with native OpenGL
 * (EGL) as the screen resumes, which Robolectric lacks: here it is made and started only.
 */
@RunWith(RobolectricTestRunner::class)
class SCVideoPlayerTestActivityTest {

    private val driver = AppDriver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun itsRouteOpensIt() {
        ARouter.getInstance().build(NavigatorProtocol.LIVE_CLASS_VIDEOPLAYER).navigation(driver.loginAsTeacher())
        val intent = shadowOf(driver.app).nextStartedActivity
        val activity = Robolectric.buildActivity(SCVideoPlayerTestActivity::class.java, intent).create().start().get()
        assertFalse(activity.isFinishing)
    }
}
