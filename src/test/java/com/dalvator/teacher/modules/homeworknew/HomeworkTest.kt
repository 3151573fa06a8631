/*
 * Drives homework flows end to end from a launcher start. The flows are: assigning homework to a
 * lesson's participants and bystanders, attaching a library picture, picking students in a panel,
 * paging the teacher's homework list, and correcting a student's handed-in work with no change, a
 * pen stroke or an album video. Each test gets a fresh AppDriver and main activity from setUp. It
 * seeds rows in the stub server's store, acts through Navigator and view clicks, and waits with
 * driver.runUntil before checking what the server stored. Rows taken from the store are read again
 * after later actions, so the tests rely on the server changing those maps in place.
 */
package com.dalvator.teacher.modules.homeworknew

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.graphics.Bitmap
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.AppDriver
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.coach.course.edit.news.CourseEditNew2Activity
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.modules.management.click
import com.dalvator.teacher.modules.management.courseToday
import com.dalvator.teacher.modules.management.scrollTo
import com.dalvator.teacher.modules.material.clickMenu
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.launchAndLogin
import com.dalvator.teacher.modules.material.rowShowing
import com.dalvator.teacher.modules.material.select.MaterialSelectMainActivity
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.mine.addStudent
import com.dalvator.teacher.modules.mine.findText
import com.dalvator.teacher.modules.mine.row
import com.dalvator.teacher.platform.navigation.Navigator
import java.io.File
import me.kareluo.imaging.core.IMGMode
import me.kareluo.imaging.view.IMGView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/**
 * Homework from the main screen: assigning it to a lesson's students, and a student's handed-in
 * work reached through the teacher's homework list and corrected.
 */
@RunWith(RobolectricTestRunner::class)
class HomeworkTest {

    /**
     * Both are set in setUp before each test and released in tearDown.
     */
    private lateinit var driver: AppDriver
    private lateinit var main: Activity

    @Before
    fun setUp() {
        driver = AppDriver()
        // From the launcher, as the program starts: the splash sets up the app's files and downloads.
        main = driver.launchAndLogin()
    }

    @After
    fun tearDown() = driver.close()

    /**
     * Depth-first search in child index order that returns the first TextView whose whole text
     * equals text exactly; null if none matches.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Clicks the row or button of the shown screen that shows [text], once it shows. */
    private fun click(text: String) {
        // Waits first, so the lookup on the next line finds the view and !! does not fail.
        driver.runUntil { find(driver.current!!.window.decorView, text) != null }
        var view = find(driver.current!!.window.decorView, text)!!
        // Climbs to the nearest clickable ancestor, so text inside a list row clicks the row. If
        // no ancestor View is clickable, the cast fails once the climb passes the decor view.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    /**
     * Throws if the current screen has no view with that id; the cast to T is unchecked.
     */
    private fun <T : View> shown(id: Int): T = driver.current!!.findViewById(id)!!

    /**
     * Seeds a homework made by the seeded user for students 30001 and 30002, with no lesson, note
     * or files.
     */
    private fun homework(id: String, title: String, createdAt: String) = driver.server.store.table("homeworks").add(mutableMapOf(
        "homework_id" to id, "created_by" to StartRoutes.SEEDED_USER_ID, "created_at" to createdAt,
        "title" to title, "note" to "", "schedule_id" to "", "course_content" to "", "files" to listOf<Any>(),
        "student_ids" to listOf("30001", "30002")
    ))

    @Test
    fun homeworkIsAssignedToTheLessonsStudentsAndDeletedFromItsLesson() {
        // Only the second part of the pair, the lesson row, is used; it is changed in place to
        // give it students.
        val (_, lesson) = driver.courseToday()
        // Two participants and one bystander: the list row later reads 正式生2旁听生1, and student_ids
        // must hold all three.
        lesson["participants"] = listOf(mapOf("user_id" to "30001"), mapOf("user_id" to "30002"))
        lesson["bystanders"] = listOf(mapOf("user_id" to "30003"))
        // 9002 is the same lesson id used later to reopen the lesson's edit page.
        Navigator.showAssignsHomeworkActivity(main, "9002")
        driver.runUntil { driver.current is AssignsHomeworkActivity }
        shown<EditText>(R.id.mEditText).setText("完成练习册第三页")
        shown<TextView>(R.id.titleRightButton).performClick()
        driver.runUntil { driver.current is AssignsHomeworkNextActivity }
        shown<EditText>(R.id.courseNameET).setText("力的练习")
        // Turns on sending to bystanders; with it, 30003 is expected in student_ids next to the
        // two participants.
        shown<View>(R.id.sendToBystanderLayout).performClick()
        shown<TextView>(R.id.titleRightButton).performClick()

        // Sending returns the app to MainActivity, so by then the homework row is in the store.
        driver.runUntil { driver.current is MainActivity }
        val homework = driver.server.store.table("homeworks").single()
        assertEquals("力的练习", homework["title"])
        assertEquals("完成练习册第三页", homework["note"])
        // The course content is not typed in; it must come from the lesson.
        assertEquals("分数的加法", homework["course_content"])
        assertEquals(listOf("30001", "30002", "30003"), homework["student_ids"])

        // Its row counts the lesson's students; deleted from there, it leaves the lesson without homework.
        Navigator.showHomeworkListPageActivity(main)
        // The row's text joins the homework's created_at with the counts of the lesson's students.
        driver.runUntil { find(driver.current!!.window.decorView, "${homework["created_at"]} · 正式生2旁听生1") != null }
        click("力的练习")
        driver.runUntil { driver.current is StudentHomeworkListActivity }
        click("删除作业")
        // Confirms the delete dialog through the driver's own click, which searches the dialog
        // rather than the activity window.
        driver.click("删除")
        driver.runUntil { driver.server.store.table("homeworks").isEmpty() }
        Navigator.showCourseEdit2Activity(main, "9002", "分数的加法", false)
        driver.runUntil { driver.current is CourseEditNew2Activity }
        // The lesson's edit page must show 未布置作业 once its homework is gone.
        driver.scrollTo("未布置作业")
    }

    @Test
    fun aPictureOfTheLibraryGoesWithTheHomework() {
        driver.server.store.table("course_schedules").add(mutableMapOf("course_schedule_id" to "9001", "course_content" to "第一讲 力",
            "participants" to listOf(mapOf("user_id" to "30001"))))
        // createMaterial returns the new material's id; its file_items list is kept so the file
        // URL sent with the homework can be compared to it.
        val page = driver.server.store.find("materials", "material_id", driver.createMaterial("课后练习", "练习一"))!!["file_items"] as List<*>
        Navigator.showAssignsHomeworkActivity(main, "9001")
        driver.runUntil { driver.current is AssignsHomeworkActivity }
        val assigning = driver.current!!
        driver.runUntil { shown<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0) != null }
        // The first list item opens the menu that offers 从资料库选择.
        shown<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        driver.clickMenu("从资料库选择")
        driver.runUntil { driver.current is MaterialSelectMainActivity && "课后练习" in shownTexts(driver.current!!) }
        // Picks the material through the row's moreIV, then completeBtn hands the choice back.
        rowShowing(driver.current!!, "课后练习").findViewById<View>(R.id.moreIV)!!.performClick()
        driver.current!!.findViewById<View>(R.id.completeBtn)!!.performClick()
        // === checks that the same assigning activity is back in front, now with 2 items after the
        // picked picture.
        driver.runUntil { driver.current === assigning && shown<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 2 }
        shown<TextView>(R.id.titleRightButton).performClick()
        driver.runUntil { driver.current is AssignsHomeworkNextActivity }
        shown<EditText>(R.id.courseNameET).setText("力的练习")
        shown<TextView>(R.id.titleRightButton).performClick()

        driver.runUntil { driver.server.store.table("homeworks").isNotEmpty() }
        val sent = (driver.server.store.table("homeworks").single()["files"] as List<*>).single() as Map<*, *>
        // page.single() also checks that the material has exactly one file; its URL must be the
        // one the homework carries.
        assertEquals((page.single() as Map<*, *>)["file_url"], sent["file_url"])
    }

    /** A student's handed-in work of one image (a white picture), opened for correcting through the teacher's homework list. */
    private fun openHandedInWork(): MutableMap<String, Any?> {
        val store = driver.server.store
        // The student 小明 is seeded so the students' list can show his name for the click below.
        store.table("users").add(mutableMapOf("user_id" to "30001", "user_nick_name" to "小明", "image_file_addr" to ""))
        homework("8001", "力的练习", "2026-12-16 20:00:00")
        val image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Writes a 40 × 40 white PNG into the stub server's upload folder as 5001.png, which the
        // server serves at baseUrl plus uploads/5001.png.
        File(driver.server.uploadDir, "5001.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The work is seeded with state "2"; after a correction the tests expect "4".
        val work = mutableMapOf<String, Any?>("homework_id" to "8001", "user_id" to "30001", "state" to "2",
            "body" to listOf(mapOf("type" to 1, "file" to mapOf("file_id" to "5001", "file_url" to driver.server.baseUrl + "uploads/5001.png"))))
        store.table("homework_submissions").add(work)

        Navigator.showHomeworkListPageActivity(main)
        click("力的练习")
        driver.runUntil { driver.current is StudentHomeworkListActivity }
        // 1/2: one of the homework's two students has handed in.
        driver.runUntil { find(driver.current!!.window.decorView, "已提交(1/2)") != null }
        click("小明")
        driver.runUntil { driver.current is StudentHomeworkDetailActivity }
        // Waits for the correct button to become visible before it is clicked.
        driver.runUntil { shown<View>(R.id.correctBtn).visibility == View.VISIBLE }
        shown<View>(R.id.correctBtn).performClick()
        driver.runUntil { driver.current is CorrectHomeworkListActivity }
        // Returns the live submission map, so callers can watch its state and corrections change.
        return work
    }

    @Test
    fun theWorksScreenLeftWithBackIsNoLongerHeldToBeToldOfCorrections() {
        Navigator.showStudentHomeworkDetailPageActivity(main, "8001", "30001")
        driver.runUntil { driver.current is StudentHomeworkDetailActivity }
        val detail = driver.current!!
        // Leaves with the back button, then driver.destroy runs the activity through its
        // destruction.
        shown<View>(R.id.back_imageView).performClick()
        driver.destroy(detail)
        // Reads ObservableManager's private observers map by reflection; each value is a list of
        // observers, and none may still hold the destroyed screen.
        val observers = ObservableManager::class.java.getDeclaredField("observers")
            .apply { isAccessible = true }.get(ObservableManager.get()) as Map<*, *>
        assertFalse(observers.values.any { detail in (it as List<*>) })
    }

    @Test
    fun handedInWorkIsFoundThroughTheListAndCorrected() {
        val work = openHandedInWork()
        // Submits the correction without editing anything.
        shown<TextView>(R.id.titleRightButton).performClick()

        // Both the correcting and the work's screens close, back to the homework's students.
        driver.runUntil { driver.current is StudentHomeworkListActivity }
        assertEquals("4", work["state"])
        // With no edits, the correction sent is just the student's own file 5001.
        assertEquals(listOf(mapOf("file_id" to "5001")), work["corrections"])
    }

    @Test
    fun aPenStrokeOnTheStudentsImageReachesTheServer() {
        val work = openHandedInWork()
        // Waits for the correct button on the corrections list before opening the image editor.
        driver.runUntil { driver.current!!.findViewById<View>(R.id.correctBtn) != null }
        shown<View>(R.id.correctBtn).performClick()
        driver.runUntil { driver.current is ImageEditActivity }
        val editor = shown<IMGView>(R.id.mImgView)
        // The student's image (downloaded) shows, in pen mode.
        driver.runUntil { editor.mode == IMGMode.DOODLE }
        // The saved bitmap is 40 px wide, the same as the seeded image, so the student's image is
        // the one loaded.
        assertEquals(40, editor.saveBitmap()!!.width)
        shown<View>(R.id.bluePenIV).performClick()
        // Three events along the middle row at x = w/4, w/2 and 3w/4; for a width of 400 these are
        // 100, 200 and 300.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { index, action ->
            editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, editor.width / 4f + index * editor.width / 4f, editor.height / 2f, 0))
        }
        // The stroke must be recorded before saving; otherwise nothing would differ from the
        // student's image.
        assertFalse(editor.isDoodleEmpty)
        // Saves the edited image back to the corrections list, and the next click there submits
        // it.
        shown<TextView>(R.id.titleRightButton).performClick()
        driver.runUntil { driver.current is CorrectHomeworkListActivity }
        shown<TextView>(R.id.titleRightButton).performClick()

        // The corrected image is uploaded and sent in place of the student's.
        driver.runUntil { work["state"] == "4" }
        val corrected = (work["corrections"] as List<*>).single() as Map<*, *>
        // The last segment of tmp_url must name a file that exists in the stub server's upload
        // folder.
        assertTrue(File(driver.server.uploadDir, corrected["tmp_url"].toString().substringAfterLast('/')).isFile)
    }

    @Test
    fun aVideoOfTheAlbumGoesWithTheCorrection() {
        val work = openHandedInWork()
        // A video of 5 s in the device's album, where the homework editor saves what it records.
        val resolver = driver.current!!.contentResolver
        // Inserts a video row into the shadow MediaStore and then reads back the DATA path it was
        // given, so the file can be written there.
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "讲解.mp4")
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
        })!!
        val path = resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // Writes the 64 bytes 0 to 63 as the video's content, so the upload can be compared byte
        // for byte.
        val video = File(path).apply { parentFile!!.mkdirs() }.apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // These bytes are not a real video, so the shadow retriever is told the file lasts 5000
        // ms.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000")
        driver.runUntil { driver.current!!.findViewById<View>(R.id.addOtherCorrectLayout) != null }
        shown<View>(R.id.addOtherCorrectLayout).performClick()
        driver.clickMenu("视频")
        driver.runUntil { driver.dialog is AlertDialog }
        val album = driver.dialog as AlertDialog
        // Picks the first entry of the album dialog's list, the video just inserted.
        album.listView.performItemClick(album.listView.getChildAt(0), 0, 0)
        // Two items: the student's image and the picked video.
        driver.runUntil { shown<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 2 }
        shown<TextView>(R.id.titleRightButton).performClick()

        // The video is uploaded and sent after the student's image.
        driver.runUntil { work["state"] == "4" }
        // The video comes after the student's image, so it is the last correction; its uploaded
        // bytes must equal those written.
        val sent = (work["corrections"] as List<*>).last() as Map<*, *>
        assertArrayEquals(video.readBytes(), File(driver.server.uploadDir, sent["tmp_url"].toString().substringAfterLast('/')).readBytes())
    }

    @Test
    fun homeworkWithoutALessonGoesToStudentsPickedInThePanel() {
        // Adds the student 小红, who must later appear in the picking panel.
        driver.server.addStudent("30031", "小红", "13800000031")
        Navigator.showHomeworkListPageActivity(main)
        driver.runUntil { driver.current is CourseHomeworkListActivity }
        shown<TextView>(R.id.titleRightButton).performClick()
        driver.runUntil { driver.current is AssignsHomeworkActivity }
        shown<EditText>(R.id.mEditText).setText("背诵课文")
        shown<TextView>(R.id.titleRightButton).performClick()
        driver.runUntil { driver.current is AssignsHomeworkNext2Activity }
        val page = driver.current as AssignsHomeworkNext2Activity
        shown<EditText>(R.id.courseNameET).setText("背诵")
        shown<View>(R.id.selectStudentLayout).performClick()
        driver.run(2000)
        // Finds the student-picking panel by its fragment tag USPM and takes its dialog, whose
        // window is searched below.
        val panel = (page.supportFragmentManager.findFragmentByTag("USPM") as DialogFragment).requireDialog()
        driver.runUntil { panel.window!!.decorView.findText("小红") != null }
        // Gives the panel a further 1000 ms of app time after the name appears, before its row is
        // clicked.
        driver.run(1000)
        // row() climbs from the name to its row, which toggles the student.
        panel.window!!.decorView.findText("小红")!!.row().performClick()
        panel.findViewById<TextView>(R.id.completeTV).performClick()
        driver.runUntil { page.window.decorView.findText("小红") != null }
        shown<TextView>(R.id.titleRightButton).performClick()

        driver.runUntil { driver.server.store.table("homeworks").isNotEmpty() }
        // Only the student picked in the panel is sent.
        assertEquals(listOf("30031"), driver.server.store.table("homeworks").single()["student_ids"])
    }

    /** Seeds homeworks 作业10 to 作业[last], newest first in the list, and scrolls the list down to 作业10. */
    private fun scrollHomeworkListDownFrom(last: Int) {
        (10..last).forEach { homework("80$it", "作业$it", "2026-12-16 20:00:$it") }
        // Homeworks created later sort first, so the newest one shows at the top and is waited for
        // before scrolling.
        Navigator.showHomeworkListPageActivity(main)
        driver.runUntil { driver.current is CourseHomeworkListActivity && find(driver.current!!.window.decorView, "作业$last") != null }
        driver.runUntil {
            // The scroll sits inside the condition, so each round scrolls again and lets further
            // pages load until 作业10 shows; 30 seeds 21 homeworks, which puts 作业10 on the second
            // page of 20.
            shown<RecyclerView>(R.id.mRecyclerView).scrollBy(0, 5000)
            find(driver.current!!.window.decorView, "作业10") != null
        }
    }

    @Test
    fun homeworkOfTheNextPageOpensItsStudents() {
        scrollHomeworkListDownFrom(30)
        click("作业10")
        driver.runUntil { driver.current is StudentHomeworkListActivity }
        // "80$it" gives 8010 for 作业10, the id the students' list must request.
        assertTrue(driver.server.received.any { it.path == "biz_hq/edu/homework/getStudentHomeworkList" && it.param("homeworkID") == "8010" })
    }

    /** Pages of 20: the second page is full, so scrolling on loads the third, down to 作业10. */
    @Test
    fun homeworkOfTheThirdPageShows() = scrollHomeworkListDownFrom(50)
}
