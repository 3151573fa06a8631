/*
 * Tests adding a phone document as a material. DeviceDocuments and TwoDeviceDocuments are
 * ContentProviders that Robolectric registers under the media authority. Their query returns fixed
 * PDF rows shaped to whatever projection the picker asks for. The first test writes a real file,
 * selects it in MaterialAddLocalFileActivity, confirms it on MaterialCreateActivity and waits for
 * the material in the server store. The second test taps one row, pulls the list to refresh, taps
 * the other row, and checks that only the last tap is selected.
 */
package com.dalvator.teacher.modules.material.localfileselect

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.view.pull
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.bean.MaterialLocalFileBean
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickMenu
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialCreateActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** The device's media store as the file picker asks it: one PDF document, [path]. */
class DeviceDocuments : ContentProvider() {
    /**
     * Returning true lets the provider start. Of the overrides, only query returns data: insert
     * gives null, and delete and update report 0 rows.
     */
    override fun onCreate() = true
    /**
     * Builds a one-row cursor with exactly the requested columns, in the requested order. Each
     * projection name is looked up in the row's map, so an unlisted column gets null instead of an
     * error. A null projection fails at the !!. For example, asking for title and _data gives one
     * row: 期末复习 and path.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply { addRow(projection!!.map { mapOf("_id" to "1", "_data" to path, "title" to "期末复习", "mime_type" to "application/pdf")[it] }) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * path is static state read at each query, so a test must set it before the picker queries
         * the provider.
         */
        var path = ""
    }
}

/** The device's media store as the file picker asks it: two PDF documents, 期末复习 and 期中复习. */
class TwoDeviceDocuments : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply {
            // Two rows with ids 1 and 2, each with a _data path built from its title. This gives
            // the list a second row to move the selection to.
            for ((id, title) in listOf("1" to "期末复习", "2" to "期中复习")) {
                addRow(projection!!.map { mapOf("_id" to id, "_data" to "/sdcard/$title.pdf", "title" to title, "mime_type" to "application/pdf")[it] })
            }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

class MaterialAddLocalFileActivityTest : MaterialTest() {

    @Test
    fun aPhoneDocumentPickedFromTheMaterialsHomeIsUploaded() {
        val main = driver.loginAsTeacher()
        // A small file is written to the app's files directory, and its path is handed to the
        // provider before registration. The row the picker shows therefore points at a file that
        // exists.
        DeviceDocuments.path = File(driver.app.filesDir, "期末复习.pdf").apply { writeText("%PDF-1.4") }.path
        // Registering under the media authority routes the picker's queries to DeviceDocuments.
        Robolectric.setupContentProvider(DeviceDocuments::class.java, "media")
        val home = driver.showMaterialTab(main)
        home.findViewById<View>(R.id.createBtn)!!.performClick()
        driver.clickMenu(home.getString(R.string.input_phone_file))
        driver.runUntil { driver.current is MaterialAddLocalFileActivity && "期末复习" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "期末复习").performClick()
        // The first titleRightButton confirms the picked row and leads to MaterialCreateActivity.
        // There the name appears with its .pdf extension, and the second tap submits it.
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.current is MaterialCreateActivity && "期末复习.pdf" in shownTexts(driver.current!!) }
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        // The upload counts as done once the server stores a material named 期末复习.pdf.
        driver.runUntil { driver.server.store.find("materials", "material_name", "期末复习.pdf") != null }
    }

    @Test
    fun aFileTappedAfterAPullToRefreshIsTheOnlyOneSelected() {
        val main = driver.loginAsTeacher()
        Robolectric.setupContentProvider(TwoDeviceDocuments::class.java, "media")
        val home = driver.showMaterialTab(main)
        home.findViewById<View>(R.id.createBtn)!!.performClick()
        driver.clickMenu(home.getString(R.string.input_phone_file))
        driver.runUntil { driver.current is MaterialAddLocalFileActivity && "期中复习" in shownTexts(driver.current!!) }
        val files = driver.current!!
        // 期中复习 is selected before the refresh, so a selection that survived the reload would show
        // up in the final check.
        rowShowing(files, "期中复习").performClick()
        val list = files.findViewById<RecyclerView>(R.id.recyclerView)!!
        // The adapter's current data list is kept so that the refresh can be recognised by a
        // different list object afterwards.
        val loaded = list.adapter!!.let { (it as MaterialLocalFileListAdapter).data }
        pull(files.findViewById(R.id.refreshView)!!, 400f)
        // !== compares identity, so only a newly assigned data list passes, not the old list
        // changed in place.
        driver.runUntil { (list.adapter as MaterialLocalFileListAdapter).data !== loaded && "期末复习" in shownTexts(files) }

        rowShowing(files, "期末复习").performClick()
        // Gives the tap time to take effect before the adapter's data is read directly.
        driver.run(300)
        // The selection is read from each bean's isSelect flag. Exactly one bean, 期末复习, may be
        // set, so a 期中复习 selection carried over the refresh fails the check.
        val selected = (list.adapter as MaterialLocalFileListAdapter).data.filter { (it as MaterialLocalFileBean).isSelect }
        assertEquals(listOf("期末复习"), selected.map { (it as MaterialLocalFileBean).fileName })
    }
}
