package com.dalvator.teacher

import com.dalvator.teacher.core.config.AppConfig
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import co.wuji.rtc.RtcEngine
import co.wuji.rtm.RtmClient
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.data.ContactDataBundleManager
import com.dalvator.teacher.modules.login.LoginActivity
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.modules.roles.SwitchRolesActivity
import com.dalvator.stubserver.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/**
 * Runs the app under Robolectric as Android would: the backend stand-in on this machine, the
 * launcher activity from the manifest, and each activity the app starts in turn, while the main
 * looper's clock moves on.
 */
class AppDriver {

    val server: StubServer = StubServer().startServer()

    private val controllers = ArrayList<ActivityController<out Activity>>()

    init {
        System.setProperty("dalvator.server", server.baseUrl)
    }

    val app: DalvaTorApplication get() = RuntimeEnvironment.getApplication() as DalvaTorApplication

    init {
        // The app is installed with the permissions its manifest asks for granted (adb install -g).
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions.orEmpty())
        // Android creates the manifest's content providers as the process starts; Robolectric doesn't
        // (okdownload's gives downloads their context).
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider::class.java, app.packageName + ".com.liulishuo.okdownload")
        // The device has free storage; Robolectric reports none, which okdownload refuses to write to.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
    }

    /** The activity shown now: the last one started that is not finishing. */
    val current: Activity? get() = controllers.map { it.get() }.lastOrNull { !it.isFinishing }

    /** The shown activity of type [T] started last, whether or not another one is above it. */
    inline fun <reified T : Activity> shown(): T? = activities.lastOrNull { it is T && !it.isFinishing } as T?

    val activities: List<Activity> get() = controllers.map { it.get() }

    /** Every activity started so far, in the order started, finishing or not. */
    val started: List<Activity> get() = controllers.map { it.get() }

    /** Starts the manifest's launcher activity. */
    fun launch(): Activity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        return start(intent.setClassName(app, info.name))
    }

    /** Ends [activity] once it has finished, as the system does: paused, stopped, destroyed. */
    fun destroy(activity: Activity) {
        controllers.single { it.get() === activity }.pause().stop().destroy()
    }

    /** Starts the activity that [intent] names, as startActivity does. */
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** Lets [millis] of the app's time pass, starting each activity that the app starts meanwhile. */
    fun run(millis: Long = 100) {
        var left = millis
        while (left > 0) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
            left -= 50
            startPending()
        }
        startPending()
    }

    private fun startPending() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component != null) start(intent)
        }
    }

    /** Runs the app until [condition] holds, for at most [timeoutMillis] of real time. */
    fun runUntil(timeoutMillis: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out; shown: ${current?.javaClass?.name}")
            run(100)
        }
    }

    /** Fills the login screen's password form with [phone] and [password], agrees to the terms and logs in. */
    fun loginByPassword(phone: String, password: String): Activity {
        // The splash's set-up, which this path skips: the app's file folders and its downloader.
        AppConfig.init(app)
        val login = start(Intent(app, LoginActivity::class.java))
        login.findViewById<TextView>(R.id.changeLogin)!!.performClick()
        login.findViewById<EditText>(R.id.phoneNumberEditText)!!.setText(phone)
        login.findViewById<EditText>(R.id.vCodeEditText)!!.setText(password)
        login.findViewById<CheckBox>(R.id.privacyCheckBox)!!.performClick()
        login.findViewById<Button>(R.id.loginBtn)!!.performClick()
        return login
    }

    /**
     * Logs the seeded teacher in, picks the role at [rolePosition] (0: the personal workbench, 1: the
     * seeded organisation, where the teacher is a lecturer) and returns the MainActivity shown then.
     */
    fun loginAsTeacher(rolePosition: Int = 0): Activity {
        loginByPassword(StartRoutes.SEEDED_PHONE, StartRoutes.SEEDED_PASSWORD)
        runUntil { current is SwitchRolesActivity }
        run(200)
        current!!.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(rolePosition)!!.itemView.performClick()
        runUntil { current is MainActivity }
        return current!!
    }

    /** The dialog shown last, if it still shows. */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Draws the shown activity, and the dialog above it, into a PNG file. */
    fun savePng(file: File) {
        val decor = current!!.window.decorView
        val width = decor.width.takeIf { it > 0 } ?: 1080
        val height = decor.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialog?.window?.decorView?.let { view ->
            canvas.save()
            canvas.translate(((width - view.width) / 2).toFloat(), ((height - view.height) / 2).toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun close() {
        // Finished first, so a download that completes after the test sees its screen finishing (and loads nothing into it).
        controllers.reversed().forEach { runCatching { it.get().finish(); it.pause().stop().destroy() } }
        server.stop()
        // The app's process ends here: what LoginManager holds in memory goes with it.
        LoginManager.cleanLoginInfo()
        // So do the RTC and messaging stand-ins' engines, clients and channels of this process.
        listOf(RtcEngine::class.java to "sChannels", RtmClient::class.java to "sChannels", RtmClient::class.java to "sClients").forEach { (type, name) ->
            (type.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
        // So do the address books it had loaded (ContactDataBundleManager's map of them).
        (ContactDataBundleManager::class.java.getDeclaredField("mContactDataManagerMp").apply { isAccessible = true }
            .get(ContactDataBundleManager) as MutableMap<*, *>).clear()
        // So does the file provider's table of storage roots (this run's paths).
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        stopKoin()
        System.clearProperty("dalvator.server")
    }
}
