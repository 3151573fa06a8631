/*
 * Two ways of creating a material from the materials home create button. The first test picks a
 * folder on the path select screen and checks the save path shown on return. It then saves under a
 * name and checks that the stored material's parent_dir_id is that folder. The second test places
 * a PNG in the media store and picks it from the album dialog. It gives the material a name with
 * no extension and checks, from my materials, that it opens in the single image detail.
 */
package com.dalvator.teacher.modules.material.detail

import android.app.AlertDialog
import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.clickMenu
import com.dalvator.teacher.modules.material.createFolder
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialCreateActivity
import com.dalvator.teacher.modules.material.image.MaterialSingleImageDetailActivity
import com.dalvator.teacher.modules.material.launchAndLogin
import com.dalvator.teacher.modules.material.mymaterial.MaterialFolderListActivity
import com.dalvator.teacher.modules.material.pathselect.MaterialPathSelectActivity
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.material.waitForFolder
import com.dalvator.teacher.platform.navigation.Navigator
import java.io.File
import org.junit.Test

class MaterialCreateActivityTest : MaterialTest() {

    @Test
    fun aCoursewareMadeFromTheMaterialsHomeGoesToThePickedFolder() {
        val main = driver.loginAsTeacher()
        val folder = driver.createFolder("期中复习")
        val home = driver.showMaterialTab(main)
        home.findViewById<View>(R.id.createBtn)!!.performClick()
        driver.clickMenu(home.getString(R.string.create_material))
        driver.runUntil { driver.current is MaterialCreateActivity }
        val create = driver.current!!
        // The save path layer opens the path select screen, which must list the folder created
        // above before its row is clicked.
        create.findViewById<View>(R.id.savePathLayer)!!.performClick()
        driver.runUntil { driver.current is MaterialPathSelectActivity && "期中复习" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "期中复习").performClick()
        driver.waitForFolder(folder)
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        // Back on the same create screen, the picked folder must show as a path under /我的资料/.
        driver.runUntil { driver.current === create && "/我的资料/期中复习" in shownTexts(create) }
        create.findViewById<EditText>(R.id.nameValueET)!!.setText("分数讲义")
        create.findViewById<View>(R.id.titleRightButton)!!.performClick()
        // Success is the stored material's parent_dir_id being equal to the id that createFolder
        // returned.
        driver.runUntil { driver.server.store.find("materials", "material_name", "分数讲义")?.get("parent_dir_id") == folder }
    }

    @Test
    fun aPhotoUploadedUnderATypedNameWithoutExtensionOpensAsAnImage() {
        val main = driver.launchAndLogin()
        val resolver = main.contentResolver
        // The image is registered in the media store under a display name ending in .png. The name
        // typed for the material later has no extension.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_0001.png")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        })!!
        // The DATA column gives the file path the media store assigned. The test writes a 40 by 30
        // PNG there, creating the parent directories first, so the entry has real image content.
        val path = resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        File(path).apply { parentFile!!.mkdirs() }.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val home = driver.showMaterialTab(main)
        home.findViewById<View>(R.id.createBtn)!!.performClick()
        driver.clickMenu(home.getString(R.string.upload_image))
        driver.runUntil { driver.dialog is AlertDialog }
        val album = driver.dialog as AlertDialog
        album.listView.performItemClick(album.listView.getChildAt(0), 0, 0)
        driver.runUntil { driver.current is MaterialCreateActivity }
        // 黑板板书 carries no extension, unlike the file's IMG_0001.png. The material must still open
        // as an image further down.
        driver.current!!.findViewById<EditText>(R.id.nameValueET)!!.setText("黑板板书")
        driver.current!!.findViewById<View>(R.id.titleRightButton)!!.performClick()
        driver.runUntil { driver.server.store.find("materials", "material_name", "黑板板书") != null }

        Navigator.showSelfAllMaterialListActivity(main)
        driver.runUntil { driver.current is MaterialFolderListActivity && "黑板板书" in shownTexts(driver.current!!) }
        rowShowing(driver.current!!, "黑板板书").performClick()
        // Opened from my materials by its typed name, the material must land in the single image
        // detail and show that name.
        driver.runUntil { driver.current is MaterialSingleImageDetailActivity && "黑板板书" in shownTexts(driver.current!!) }
    }
}
