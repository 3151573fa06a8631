package com.dalvator.teacher.modules.material

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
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

/** Makes a one-page material named [name] in the teacher's root folder; returns its id. */
fun AppDriver.createMaterial(name: String): String {
    postAsTeacher("biz_hq/edu/materials/createMaterialFromFiles", mapOf("materialName" to name, "addFirstPage" to "1"))
    return server.store.find("materials", "material_name", name)!!["material_id"].toString()
}

/**
 * Shows the materials tab over [main]: MaterialFragment, which none of the main screen's tabs
 * holds in this program.
 */
fun showMaterialTab(main: Activity) {
    (main as FragmentActivity).supportFragmentManager.beginTransaction()
        .add(android.R.id.content, MaterialFragment.newInstance()).commitNow()
}

/** The texts of every text view that [activity] shows. */
fun shownTexts(activity: Activity): List<String> {
    val texts = ArrayList<String>()
    fun collect(view: View) {
        if (view is TextView && view.visibility == View.VISIBLE) texts.add(view.text.toString())
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
    }
    collect(activity.window.decorView)
    return texts
}

/** The list row of [activity] that shows [text]. */
fun rowShowing(activity: Activity, text: String): View {
    fun find(view: View): View? {
        if (view is TextView && view.text.toString() == text && view.isShown) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { index -> find(view.getChildAt(index))?.let { return it } }
        return null
    }
    var row: View = find(activity.window.decorView) ?: throw AssertionError("not shown: $text")
    while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as View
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
