package com.dalvator.teacher.modules.material

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dalvator.teacher.modules.login.LoginActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailNewActivity
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.mymaterial.SelfAllMaterialListActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.core.di.TeacherBaseApi
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Sends [fields] to the stand-in server as the logged-in teacher, as another of the teacher's devices would. */
fun AppDriver.postAsTeacher(path: String, fields: Map<String, String>) {
    val body = (TeacherBaseApi.createBaseParams() + fields).entries
        .joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
    val connection = URL(server.baseUrl + path).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    connection.outputStream.use { it.write(body.toByteArray()) }
    connection.inputStream.use { it.readBytes() }
}

/** Makes a material named [name] with a page for each of [pages] (else one page) in the teacher's root folder; returns its id. */
fun AppDriver.createMaterial(name: String, vararg pages: String, type: String = "1"): String {
    val items = pages.joinToString(",", "[", "]") { "{\"file_name\":\"$it\",\"file_url\":\"${server.baseUrl}uploads/$it.png\"}" }
    postAsTeacher("biz_hq/edu/materials/createMaterialFromFiles",
        mapOf("materialName" to name, "addFirstPage" to "1", "fileItems" to items, "materialType" to type))
    return server.store.find("materials", "material_name", name)!!["material_id"].toString()
}

/**
 * Opens the materials home (MaterialFragment) from [main] as the teaching centre's materials menu
 * does: its second page of the teacher's materials. Returns the activity that shows it.
 */
fun AppDriver.showMaterialTab(main: Activity): Activity {
    main.findViewById<View>(R.id.menuMaterialLayout)!!.performClick()
    runUntil { current is SelfAllMaterialListActivity }
    current!!.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 1
    return current!!
}

/** Every material test starts the app with its stand-in server and closes both after the test. */
@RunWith(RobolectricTestRunner::class)
abstract class MaterialTest {

    lateinit var driver: AppDriver

    @Before
    fun startApp() {
        driver = AppDriver()
    }

    @After
    fun closeApp() {
        driver.close()
    }
}

/** Makes a folder named [name] in the teacher's root folder; returns its id. */
fun AppDriver.createFolder(name: String): String {
    postAsTeacher("biz_hq/edu/file/createDir", mapOf("dirName" to name))
    return server.store.find("material_dirs", "dir_name", name)!!["dir_id"].toString()
}

/** Makes a series named [name] of the materials [members]; returns its id. */
fun AppDriver.createSeries(name: String, vararg members: String): String {
    postAsTeacher("biz_hq/edu/materials/createMaterialSerial", mapOf("materialSerialName" to name))
    val series = server.store.find("materials", "material_name", name)!!["material_id"].toString()
    postAsTeacher("biz_hq/edu/materials/addMaterialsToSerial",
        mapOf("materialSerialID" to series, "materialIDs" to members.joinToString(",", "[", "]") { "\"$it\"" }))
    return series
}

/** Makes a course of the teacher whose one schedule, 第一讲, is given the material [id]. */
fun AppDriver.createCourseWith(id: String) {
    postAsTeacher("biz_hq/edu/courses/createClassCourse", mapOf("courseName" to "五年级数学",
        "schedules" to "[{\"scheduleName\":\"第一讲\",\"beginTime\":\"2026-12-20 10:00:00\",\"materials\":[{\"materialID\":\"$id\"}]}]"))
}

/** Opens the detail of the teacher's own material [id] from [main] and picks [item] of its menu. */
fun AppDriver.ownDetailMenu(main: Activity, id: String, item: String): Activity {
    Navigator.showMaterialDetailActivity(main, id, true)
    val name = server.store.find("materials", "material_id", id)!!["material_name"].toString()
    runUntil { current is MaterialDetailNewActivity && name in shownTexts(current!!) }
    val detail = current!!
    detail.findViewById<View>(R.id.ctrlMaterialTV)!!.performClick()
    clickMenu(item)
    return detail
}

/**
 * Counts the rows that [adapter] tells its list of from now on: those it had, plus those reported
 * inserted, less those reported removed.
 */
fun toldRows(adapter: RecyclerView.Adapter<*>): () -> Int {
    var told = adapter.itemCount
    adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() { told = adapter.itemCount }
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
    })
    return { told }
}

/** Drags the item at [from] of [list] onto the one at [to], as a long press and a move do. */
fun drag(list: RecyclerView, from: Int, to: Int) {
    val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
    val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    callback.onMove(list, list.findViewHolderForAdapterPosition(from)!!, list.findViewHolderForAdapterPosition(to)!!)
}

/** Runs until the app has been given the contents of [folder], and a moment more to show them. */
fun AppDriver.waitForFolder(folder: String) {
    runUntil { server.received.any { it.path == "biz_hq/edu/file/getDirContents" && it.param("dirID") == folder } }
    // The page takes the folder's id from the listing's answer: give the answer time to arrive.
    run(3000)
}

/** Agrees to the licence dialog that the splash screen shows. */
fun AppDriver.agreeToLicence() {
    runUntil { dialog is MaterialDialog }
    (dialog as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
}

/**
 * Starts the app from its launcher, whose splash screen sets up the app's files and downloads, goes
 * on to the login past the licence, and logs the teacher in; returns the main screen.
 */
fun AppDriver.launchAndLogin(): Activity {
    launch()
    agreeToLicence()
    runUntil { current is LoginActivity }
    return loginAsTeacher()
}

/** Clicks the item showing [text] of the menu dialog shown now. */
fun AppDriver.clickMenu(text: String) {
    runUntil { dialog != null }
    clickText(dialog!!.window!!.decorView, text)
}

/** The texts of every text view that [activity] (or the view [root]) shows. */
fun shownTexts(activity: Activity): List<String> = shownTexts(activity.window.decorView)

fun shownTexts(root: View): List<String> {
    val texts = ArrayList<String>()
    fun collect(view: View) {
        if (view is TextView && view.visibility == View.VISIBLE) texts.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
    }
    collect(root)
    return texts
}

/** The list row of [activity] (or under the view [root]) that shows [text]. */
fun rowShowing(activity: Activity, text: String): View = rowShowing(activity.window.decorView, text)

fun rowShowing(root: View, text: String): View {
    fun find(view: View): View? {
        if (view is TextView && view.text.toString() == text && view.isShown) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { index -> find(view.getChildAt(index))?.let { return it } }
        return null
    }
    var row: View = find(root) ?: throw AssertionError("not shown: $text")
    while (row.parent !is RecyclerView) row = row.parent as View
    return row
}

/** Clicks the view under [root] that shows [text], or the nearest of its parents that takes clicks. */
fun clickText(root: View, text: String) {
    fun find(view: View): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { index -> find(view.getChildAt(index))?.let { return it } }
        return null
    }
    var target: View = find(root) ?: throw AssertionError("not shown: $text")
    while (!target.hasOnClickListeners()) target = target.parent as View
    target.performClick()
}
