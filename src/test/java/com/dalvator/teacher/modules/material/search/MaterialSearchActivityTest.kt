/*
 * Checks search from the materials tab. A query with spaces around it is submitted through the
 * keyboard's search action. Only the matching material may be listed, and the last materialSearch
 * request must carry the term trimmed.
 */
package com.dalvator.teacher.modules.material.search

import com.dalvator.teacher.modules.material.MaterialTest
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.material.createMaterial
import com.dalvator.teacher.modules.material.showMaterialTab
import com.dalvator.teacher.modules.material.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class MaterialSearchActivityTest : MaterialTest() {

    @Test
    fun searchFromTheMaterialsTabShowsOnlyWhatMatches() {
        val main = driver.loginAsTeacher()
        driver.createMaterial("分数讲义")
        driver.createMaterial("几何练习")
        val home = driver.showMaterialTab(main)
        home.findViewById<View>(R.id.searchBg)!!.performClick()
        driver.runUntil { driver.current is MaterialSearchActivity }
        val search = driver.current!!
        search.findViewById<EditText>(R.id.searchEditTV)!!.apply {
            // With spaces on both sides, the param check below shows that " 分数 " is sent as 分数.
            setText(" 分数 ")
            // onEditorAction with IME_ACTION_SEARCH submits the field the way the keyboard's
            // search key does.
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        driver.runUntil { "分数讲义" in shownTexts(search) }
        assertFalse("几何练习" in shownTexts(search))
        // last picks the newest materialSearch request, in case the screen sent several.
        assertEquals("分数", driver.server.received.last { it.path == "biz_hq/edu/materials/materialSearch" }.param("search"))
    }
}
