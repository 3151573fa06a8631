package com.dalvator.teacher

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.modules.login.LoginActivity
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.modules.roles.SwitchRolesActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start (README): `mvn -q test -Dtest=StartProgram`. Starts the backend stand-in,
 * then the app as Android starts it; the user agrees to the licence dialog, and the login screen
 * shows. With -Dstart.login=true the seeded teacher logs in and picks the first role; with
 * -Dstart.open=PATH (an ARouter path such as /page/setting_page, or an activity's class name) that
 * screen opens after the login. Saves a PNG of the screen shown (-Dstart.png, default
 * target/start-screen.png) and prints its activity. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {

    @Test
    fun start() {
        val driver = AppDriver()
        try {
            println("backend stand-in: ${driver.server.baseUrl}")
            show(driver, driver.launch())
            driver.runUntil { driver.dialog is MaterialDialog }
            (driver.dialog as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
            driver.runUntil { driver.current is LoginActivity }
            val open = System.getProperty("start.open")?.takeIf { it.isNotEmpty() }
            if (System.getProperty("start.login") == "true" || open != null) {
                login(driver)
                if (open != null) {
                    if (open.startsWith("/")) {
                        ARouter.getInstance().build(open).navigation(driver.current)
                    } else {
                        driver.current!!.startActivity(Intent().setClassName(driver.app, open))
                    }
                    driver.run(2000)
                }
            }
            driver.run(1000)
            val png = File(System.getProperty("start.png") ?: "target/start-screen.png")
            driver.savePng(png)
            println("shown: ${driver.current!!.javaClass.name}")
            println("screen: ${png.absolutePath}")
        } finally {
            driver.close()
        }
    }

    private fun show(driver: AppDriver, activity: android.app.Activity) {
        println("started: ${activity.javaClass.name}")
    }

    private fun login(driver: AppDriver) {
        val login = driver.current as LoginActivity
        login.findViewById<TextView>(R.id.changeLogin)!!.performClick()
        login.findViewById<EditText>(R.id.phoneNumberEditText)!!.setText(StartRoutes.SEEDED_PHONE)
        login.findViewById<EditText>(R.id.vCodeEditText)!!.setText(StartRoutes.SEEDED_PASSWORD)
        login.findViewById<CheckBox>(R.id.privacyCheckBox)!!.performClick()
        login.findViewById<Button>(R.id.loginBtn)!!.performClick()
        driver.runUntil { driver.current is SwitchRolesActivity || driver.current is MainActivity }
        if (driver.current is SwitchRolesActivity) {
            driver.run(200)
            driver.current!!.findViewById<RecyclerView>(R.id.recyclerView)!!
                .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            driver.runUntil { driver.current is MainActivity }
        }
        println("logged in: ${driver.current!!.javaClass.name}")
    }
}
