package com.dalvator.teacher.modules.management

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.dalvator.stubserver.StubServer
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.login.UserService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Test support of the tools-org tests: the backend stand-in on this machine with the seeded teacher
 * signed in through the app's own UserService, and screens opened from the intent that a Navigator
 * call starts.
 */
object ToolsOrgBackend {

    /** Starts a fresh stand-in, points the app at it and signs the seeded teacher in (own org "0"). */
    fun startSignedIn(): StubServer {
        val server = StubServer(0).startServer()
        System.setProperty("dalvator.server", server.baseUrl)
        val login = runBlocking {
            GlobalContext.get().koin.get<UserService>().loginByPassword(StartRoutes.SEEDED_PHONE, StartRoutes.SEEDED_PASSWORD)
        }.body()?.returnResult ?: throw AssertionError("the stand-in refused the seeded teacher")
        LoginManager.saveLoginInfo(login)
        LoginManager.saveSelectRoles("0")
        return server
    }

    /** Runs [navigate] from a plain screen and builds the activity it started, shown and resumed. */
    fun <T : Activity> open(type: Class<T>, navigate: (Activity) -> Unit): T {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        navigate(from)
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("no screen was started")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Lets the main looper run until [done] holds, as requests to the stand-in come back. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
