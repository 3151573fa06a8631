/*
 * Unit tests of MaterialMultOperatePanel, built on the Robolectric application with the app theme
 * and no server. The first test switches the selection kind with setOpertaeItemType and reads the
 * enabled state of six buttons in a fixed order. The second installs an IMaterialEditAction
 * listener that records every call. It then checks which callbacks two taps reach, and with what
 * type value.
 */
package com.dalvator.teacher.modules.material.mymaterial

import org.junit.After
import org.koin.core.context.stopKoin
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.dalvator.teacher.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The my-materials operate panel: which operations a selection allows, and which operation a tap
 * hands on with the selection's kind.
 */
@RunWith(RobolectricTestRunner::class)
class MaterialMultOperatePanelTest {

    /**
     * Koin keeps a global context, and stopping it after each test lets the next test start one
     * afresh.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * The order is fixed, so every expected list reads introduction, edit, rename, copy, move,
     * delete.
     */
    private val ids = listOf(R.id.introductionBtn, R.id.editBtn, R.id.renameBtn, R.id.copyBtn, R.id.moveBtn, R.id.deleteBtn)

    /**
     * ContextThemeWrapper with R.style.AppTheme gives the panel a themed context to inflate its
     * views with.
     */
    private fun panel() = MaterialMultOperatePanel(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))

    private fun enabled(panel: View) = ids.map { panel.findViewById<TextView>(it)!!.isEnabled }

    @Test
    fun eachSelectionKindEnablesItsOperations() {
        val panel = panel()
        panel.setOpertaeItemType(MaterialMultOperatePanel.TYPE_SINGLE_MATERIAL)
        // A single material enables all six buttons. A single folder loses introduction and edit,
        // several materials also lose rename, and TYPE_NULL disables everything.
        assertEquals(listOf(true, true, true, true, true, true), enabled(panel))
        panel.setOpertaeItemType(MaterialMultOperatePanel.TYPE_SINGLE_DIR)
        assertEquals(listOf(false, false, true, true, true, true), enabled(panel))
        panel.setOpertaeItemType(MaterialMultOperatePanel.TYPE_MULT_MATERIAL)
        assertEquals(listOf(false, false, false, true, true, true), enabled(panel))
        panel.setOpertaeItemType(MaterialMultOperatePanel.TYPE_NULL)
        assertEquals(listOf(false, false, false, false, false, false), enabled(panel))
    }

    @Test
    fun aTapHandsOnTheOperationWithTheCurrentSelectionKind() {
        val panel = panel()
        val calls = mutableListOf<String>()
        panel.setActionListener(object : MaterialMultOperatePanel.IMaterialEditAction {
            override fun introduction(type: Int) { calls.add("introduction $type") }
            override fun edit(type: Int) { calls.add("edit $type") }
            override fun rename(type: Int) { calls.add("rename $type") }
            override fun move(type: Int) { calls.add("move $type") }
            override fun copy(type: Int) { calls.add("copy $type") }
            override fun delete(type: Int) { calls.add("delete $type") }
        })
        // The type is set before the taps, and each callback must report it.
        panel.setOpertaeItemType(MaterialMultOperatePanel.TYPE_SINGLE_DIR)
        panel.findViewById<TextView>(R.id.renameBtn)!!.performClick()
        panel.findViewById<TextView>(R.id.moveBtn)!!.performClick()
        // With TYPE_SINGLE_DIR set, both callbacks receive 2, and calls come in tap order: rename
        // first, then move.
        assertEquals(listOf("rename 2", "move 2"), calls)
    }
}
