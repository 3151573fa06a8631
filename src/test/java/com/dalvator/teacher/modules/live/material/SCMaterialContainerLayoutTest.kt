package com.dalvator.teacher.modules.live.material

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvator.stubserver.routes.StartRoutes
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSelectMaterial
import com.dalvator.teacher.modules.live.draws.BoardClass
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The material list of the class: from the teaching plan's "add material", the teacher opens the
 * material library, finds a material of the own folder, previews its pages and uses it.
 */
@RunWith(RobolectricTestRunner::class)
class SCMaterialContainerLayoutTest {

    @get:Rule
    val board = BoardClass()
    private val driver = board.driver

    @Test
    fun libraryOpensTheTeachersMaterialAndPreviewsItsPages() {
        val store = driver.server.store
        val dirId = store.nextId()
        store.table("material_dirs").add(mutableMapOf("dir_id" to dirId, "parent_dir_id" to "0", "dir_name" to "我的资料",
            "dir_type" to "0", "owner_id" to StartRoutes.SEEDED_USER_ID))
        val materialId = store.nextId()
        store.table("materials").add(mutableMapOf("material_id" to materialId, "raw_material_id" to store.nextId(),
            "material_name" to "分数讲义", "material_type" to "1", "parent_dir_id" to dirId, "owner_id" to StartRoutes.SEEDED_USER_ID,
            "material_file_process_state" to 4, "file_items" to listOf("p1", "p2").map {
                mapOf("material_page_id" to store.nextId(), "file_id" to store.nextId(), "file_url" to "${driver.server.baseUrl}files/$it.png")
            }))
        val top = openLibrary()
        driver.runUntil { clickRow(top, "资料库") }
        driver.runUntil { clickRow(top, "分数讲义") }
        driver.runUntil { top.findViewById<ViewPager>(R.id.mViewPager) != null }
        assertEquals(2, top.findViewById<ViewPager>(R.id.mViewPager).adapter!!.count)

        // chosen, it joins the lesson and shows on the board for everyone
        top.findViewById<View>(R.id.selectMaterialButton).performClick()
        driver.runUntil { board.actionsReceivedBy(30001).any { it is SCDrawingActionSelectMaterial && it.mMaterialID == materialId.toLong() } }
    }

    /** Closed from a folder's list and attached again, the library shows only its root list. */
    @Test
    fun aClosedLibraryAttachedAgainShowsOnlyItsRootList() {
        val top = openLibrary()
        val library = (0 until top.childCount).map { top.getChildAt(it) }.filterIsInstance<SCMaterialContainerLayout>().single()
        val root = library.getChildAt(0)
        driver.runUntil { clickRow(top, "资料库") }
        driver.runUntil { library.getChildAt(0) !== root }

        library.getChildAt(0).findViewById<View>(R.id.mDismissButton).performClick()
        top.addView(library)
        assertEquals(1, library.childCount)
    }

    /** Enters the class and opens the material library from the teaching tools; returns the container it shows in. */
    private fun openLibrary(): ViewGroup {
        val activity = board.enter().activity
        activity.findViewById<View>(R.id.teachingToolsView).performClick()
        driver.run(200)
        activity.findViewById<View>(R.id.addMaterialsLayout).performClick()
        driver.run(200)
        return activity.findViewById(R.id.mTopContainerView)
    }

    /** Clicks the row of a shown list that holds [text]; false while there is none. */
    private fun clickRow(root: View, text: String): Boolean {
        if (root is RecyclerView) {
            driver.run(50)
            return (0 until root.childCount).map { root.getChildAt(it) }.firstOrNull { holds(it, text) }?.performClick() ?: false
        }
        return root is ViewGroup && (0 until root.childCount).any { clickRow(root.getChildAt(it), text) }
    }

    private fun holds(view: View, text: String): Boolean =
        view is TextView && view.text.toString() == text || view is ViewGroup && (0 until view.childCount).any { holds(view.getChildAt(it), text) }
}
