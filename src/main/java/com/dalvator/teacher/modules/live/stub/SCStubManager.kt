/*
 * Wraps one writing-tools panel built from a ViewStub and forwards to it the calls for showing,
 * hiding, back/forward and clear enablement, and brush state. init must run before anything else,
 * because the lateinit panel field is unset until then and any other call would throw. Show and
 * hide check isShown first, so they only act when the visibility actually changes. Brush saving
 * and selection check isInflated first, so they do nothing until the stub has been inflated.
 */
package com.dalvator.teacher.modules.live.stub

import android.view.ViewStub

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.stub.writing.SCBlackboardWritingToolsInterface
import com.dalvator.teacher.modules.live.stub.writing.SCBlackboardWritingToolsPanel

class SCStubManager {


    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mWritingToolsPanel: SCBlackboardWritingToolsPanel


    /**
     * Calling this again replaces the panel with a new one around the given stub and callback.
     */
    fun init(
            mWritingToolStub: ViewStub,
            mBlackboardWritingToolsInterface: SCBlackboardWritingToolsInterface
    ) {
        //初始化 基础 Stub
        mWritingToolsPanel =
                SCBlackboardWritingToolsPanel(mWritingToolStub, mBlackboardWritingToolsInterface)
    }

    fun getWritingToolsPannel(): SCBlackboardWritingToolsPanel {
        return mWritingToolsPanel
    }

    /**
    是否使能后退和前进按钮
     */
    fun resetBackAndForward(
            backEnabled: Boolean,
            forwardEnabled: Boolean
    ) {
        mWritingToolsPanel.resetBackAndForward(backEnabled, forwardEnabled)
    }

    /**
    是否使能清空按钮
     */
    fun isEnableClearButton(isEnable: Boolean) {
        mWritingToolsPanel.isEnableClearButton(isEnable)
    }

    fun isShownWithWritingToolsPanel() = mWritingToolsPanel.isShown()

    fun hideTypingMenu() {
        mWritingToolsPanel.hideTypingMenu()
    }

    fun hideWritingToolsPanel() {
        if (mWritingToolsPanel.isShown()) {
            mWritingToolsPanel.hide()
        }
    }

    fun showWritingToolsPanel() {
        if (!mWritingToolsPanel.isShown()) {
            mWritingToolsPanel.show()
        }
    }

    fun saveBrush(brushOption: SCBrushOpt) {
        // Until the stub is inflated the brush is not passed on, so the panel never receives a
        // brush chosen before then.
        if (mWritingToolsPanel.isInflated()) {
            mWritingToolsPanel.saveBrush(brushOption)
        }
    }

    fun setSelectBrushView() {
        if (mWritingToolsPanel != null) {
            if (mWritingToolsPanel.isInflated()) {
                mWritingToolsPanel.setBrushSelected()
            }
        }
    }

}
