/*
 * Tests the material detail screen. The screen is opened through its route with a material id. The
 * tests shape the server's stored data directly: they clear or remove pages and add page comments
 * as plans. They then check the pager's page count, the page counter text and the plan list's
 * rows. pagesOf gives direct access to the stored pages, and addPlan writes a plan for one page by
 * a second user.
 */
package com.dalvator.teacher.modules.material.detail

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.management.uploadedImage
import com.dalvator.teacher.modules.material.MaterialTest
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.detail.singledetail.MaterialDetailActivity
import com.dalvator.teacher.modules.material.shownTexts
import com.dalvator.teacher.modules.material.toldRows
import com.dalvator.teacher.platform.navigation.NavigatorProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MaterialDetailActivityTest : MaterialTest() {

    /** Opens the detail of material [id] through its route, as a navigation to it does; returns it once it shows [name]. */
    private fun open(main: Activity, id: String, name: String): Activity {
        ARouter.getInstance().build(NavigatorProtocol.MATERIAL_DETAIL_PAGE)
            .withString(MaterialDetailActivity.KEY_MATERIAL_ID, id).navigation(main)
        // The name only has to appear inside some shown text; it does not need to equal it.
        driver.runUntil { driver.current is MaterialDetailActivity && shownTexts(driver.current!!).any { name in it } }
        return driver.current!!
    }

    /**
     * Returns the stored file_items list itself, so clearing it or removing from it changes the
     * material's pages in place.
     */
    @Suppress("UNCHECKED_CAST")
    private fun pagesOf(id: String) =
        driver.server.store.find("materials", "material_id", id)!!["file_items"] as MutableList<MutableMap<String, Any?>>

    /** Gives page [page] of material [id] a plan with [pictures] pictures (0 or 1), written by another teacher. */
    private fun addPlan(id: String, page: Int = 0, pictures: Int = 1) {
        // Adds user 10099 so that created_by on the plan has a nick name. Each call adds this user
        // again.
        driver.server.store.table("users").add(mutableMapOf("user_id" to "10099", "user_nick_name" to "李老师"))
        driver.server.store.table("page_comments").add(mutableMapOf(
            "material_page_comment_id" to driver.server.store.nextId(), "material_id" to id,
            "material_page_id" to pagesOf(id)[page]["material_page_id"], "created_by" to "10099",
            "updated_at" to "2026-12-18 10:00:00", "heart" to "0",
            "comment_data" to List(pictures) { mapOf("type" to 1, "data" to mapOf("file_url" to driver.server.baseUrl + "uploads/plan.png")) }
        ))
    }

    @Test
    fun aMaterialWithoutPagesShowsItsDetail() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义")
        // The pages are cleared before the detail opens, so the detail loads a material whose
        // file_items list is empty.
        pagesOf(id).clear()
        val detail = open(main, id, "分数讲义")
        driver.run(500)
        assertEquals(0, detail.findViewById<ViewPager>(R.id.viewPager)!!.adapter!!.count)
    }

    @Test
    fun aReloadWithFewerPagesShowsTheLastPage() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义", "第1页", "第2页", "第3页")
        val detail = open(main, id, "分数讲义")
        // The pager moves to the third page first, so that after the reload the current index 2
        // lies past the end.
        detail.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 2
        driver.runUntil { "3/3" in shownTexts(detail) }
        // Index 2 is removed before index 1. Removing 1 first would shift the third page to index
        // 1, and the second removeAt(1) would take the wrong page.
        pagesOf(id).removeAt(2)
        pagesOf(id).removeAt(1)
        // The notify carries the material id under this key. With one page left, the counter must
        // then read 1/1, the last and only page.
        ObservableManager.get().notify("KEY_SINGLE_MATERIAL_CONTENT_CHANGE", id)
        driver.runUntil { "1/1" in shownTexts(detail) }
    }

    @Test
    fun aPagesPlanIsReportedToTheList() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义", "第1页", "第2页")
        // The plan sits on the second page (index 1), so the plan row only appears after the pager
        // moves there.
        addPlan(id, 1)
        val detail = open(main, id, "分数讲义")
        val adapter = detail.findViewById<RecyclerView>(R.id.recycleView)!!.adapter!!
        driver.run(1000)
        // reported is taken only after run(1000). The assertion ties its value to the list
        // reaching 2 rows once the pager shows the page that has the plan.
        val reported = toldRows(adapter)
        detail.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 1
        driver.runUntil { adapter.itemCount == 2 }
        assertEquals(2, reported())
    }

    @Test
    fun aPlansPictureFillsTheRowWidth() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义", "第1页")
        addPlan(id)
        val detail = open(main, id, "分数讲义")
        val list = detail.findViewById<RecyclerView>(R.id.recycleView)!!
        driver.runUntil { list.adapter!!.itemCount == 2 }
        // Row 1 is the plan row. The list is scrolled to it so that
        // findViewHolderForAdapterPosition can return a laid-out holder.
        list.scrollToPosition(1)
        driver.run(500)
        val plans = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<LinearLayout>(R.id.plansContainer)!!
        assertEquals(plans.width, plans.getChildAt(0).width)
        // A width above 0 is also required, so two zero widths cannot pass the equality check.
        assertTrue(plans.width > 0)
    }

    @Test
    fun aPlanWithoutPicturesShowsNoneInARowThatShowedOne() {
        val main = driver.loginAsTeacher()
        val id = driver.createMaterial("分数讲义", "第1页", "第2页", "第3页")
        // plan.png is uploaded so the plan picture at uploads/plan.png can load into a
        // BitmapDrawable.
        driver.uploadedImage("plan.png")
        // Page 1 gets a plan with one picture; pages 2 and 3 get plans with none.
        addPlan(id)
        addPlan(id, 1, 0)
        addPlan(id, 2, 0)
        val detail = open(main, id, "分数讲义")
        val list = detail.findViewById<RecyclerView>(R.id.recycleView)!!
        val pager = detail.findViewById<ViewPager>(R.id.viewPager)!!
        driver.runUntil { list.adapter!!.itemCount == 2 }
        list.scrollToPosition(1)
        fun row() = list.findViewHolderForAdapterPosition(1)
        // picture() is null if the row, the container, its first child or the drawable is missing,
        // or if that child is not an ImageView.
        fun picture() = (row()?.itemView?.findViewById<LinearLayout>(R.id.plansContainer)?.getChildAt(0) as? ImageView)?.drawable
        driver.runUntil { picture() is BitmapDrawable }
        val shown = row()
        // The row's change animation binds page 2 to a new holder, and page 3 to the one that showed the picture.
        pager.currentItem = 1
        driver.runUntil { row().let { it != null && it !== shown } }
        pager.currentItem = 2
        driver.runUntil { row() === shown }
        // Page 3 is now bound to the holder that showed page 1's picture, and that old drawable
        // must not be left in it.
        assertNull(picture())
    }
}
