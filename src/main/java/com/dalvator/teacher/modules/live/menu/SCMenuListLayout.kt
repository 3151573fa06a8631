/*
 * A vertical, horizontally centred menu column that inflates its icon layout and forwards each
 * icon tap to an SCRightMenuInterface. initView must be called once before use: it stores the
 * callback target, hides icons that the current course type does not use, registers the click
 * listeners and shows the view. The host then uses the setter methods to drive each icon's
 * selected state, and can fetch some icons as views. Course state is read from SCDataModelBean,
 * both for hiding icons and for the page counter that updatePageText writes.
 */
package com.dalvator.teacher.modules.live.menu

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

class SCMenuListLayout : LinearLayout {
    /**
     * All three constructors repeat the same inflate-and-style steps, so any change to the setup
     * must be made in each of them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_menu_list_layout, this)
        setBackgroundColor(context.getColorExt(R.color.white))
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_menu_list_layout, this)
        setBackgroundColor(context.getColorExt(R.color.white))
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_live_class_menu_list_layout, this)
        setBackgroundColor(context.getColorExt(R.color.white))
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Assigned only in initView, before initListener runs, so listeners never see it unset;
     * calling any other path that reads it first would throw.
     */
    private lateinit var mMenuInterface: SCRightMenuInterface
    fun initView(menuInterface: SCRightMenuInterface) {
        // Recorded courses hide both the exit and message icons, and web courses also hide the
        // message icon; nothing here shows them again, so calling initView again cannot restore
        // them.
        if (SCDataModelBean.isRecordCourse()) {
            findViewById<ImageView>(R.id.exitClassRoomView).beGone()
            findViewById<ImageView>(R.id.messageView).beGone()
        }
        SCDataModelBean.mOngoingCourse?.let {
            if (it.isWebCourse()) {
                findViewById<ImageView>(R.id.messageView).beGone()
            }
        }

        mMenuInterface = menuInterface
        initListener()
        beVisible()
    }

    private fun initListener() {
        // Settings, tools and message taps pass their own ImageView to the callback, while exit,
        // teaching and writing taps pass nothing.
        findViewById<ImageView>(R.id.exitClassRoomView).setNoDoubleClickCallback {
            Logger.d("点击了退出按钮")
            mMenuInterface.exitClassRoomIconClicked()

        }
        findViewById<ImageView>(R.id.classroomSettingView).setNoDoubleClickCallback {
            Logger.d("点击了课堂设置")
            mMenuInterface.classroomSettingIconClicked(findViewById(R.id.classroomSettingView))
        }
        findViewById<ImageView>(R.id.classroomToolsView).setNoDoubleClickCallback {
            Logger.d("点击了课堂工具")
            mMenuInterface.classroomToolIconClicked(findViewById(R.id.classroomToolsView))
        }
        findViewById<ImageView>(R.id.teachingToolsView).setNoDoubleClickCallback {
            Logger.d("点击了教案备注")
            mMenuInterface.teachingToolsIconClicked()
        }
        //板书
        findViewById<ImageView>(R.id.blackboardWritingToolsView).setNoDoubleClickCallback {
            Logger.d("点击了板书工具")
            mMenuInterface.writingToolsIconClicked()

        }
        findViewById<ImageView>(R.id.messageView).setNoDoubleClickCallback {
            Logger.d("点击了消息按钮")
            mMenuInterface.messageIconClicked(findViewById(R.id.messageView))
        }
        // Consume clicks on the menu background so they don't reach views below
        this.setNoDoubleClickCallback {
        }

    }

    /**
     * Exposes the tools icon itself so callers can work with its on-screen view.
     */
    fun getClassRoomToolsView(): View {
        return findViewById<ImageView>(R.id.classroomToolsView)
    }

    /**
     * Swaps the white default for the floating-mode colour; setViewDefaultBackgroundColor switches
     * it back.
     */
    fun setViewBackgroundColorAlpha() {
        this.setBackgroundColor(context.getColorExt(R.color.menu_list_for_floating_color))
    }

    fun setViewDefaultBackgroundColor() {
        this.setBackgroundColor(context.getColorExt(R.color.white))
    }

    fun getTeachingPlanView(): View {
        return findViewById<ImageView>(R.id.teachingToolsView)
    }

    fun getMessageView(): View {
        return findViewById<ImageView>(R.id.messageView)
    }

    /**
     * Selection setters only flip isSelected for the icon's visual state and never fire the
     * interface callbacks.
     */
    fun setClassroomSettingView(isSelect: Boolean) {
        findViewById<ImageView>(R.id.classroomSettingView).isSelected = isSelect
    }

    fun setClassroomToolsView(isSelect: Boolean) {
        findViewById<ImageView>(R.id.classroomToolsView).isSelected = isSelect
    }

    fun setTeachingPlanIconIsSelect(isSelect: Boolean) {
        findViewById<ImageView>(R.id.teachingToolsView).isSelected = isSelect
    }

    fun setBlackboardWritingToolsViewIconIsSelect(isSelect: Boolean) {
        findViewById<ImageView>(R.id.blackboardWritingToolsView).isSelected = isSelect
    }

    fun setMessageIconIsSelect(isSelect: Boolean) {
        findViewById<ImageView>(R.id.messageView).isSelected = isSelect
    }

    fun updatePageText() {
        // The !! throws if no course is ongoing, so this must only be called while one is set;
        // with no ongoing material the label is left unchanged.
        val course = SCDataModelBean.mOngoingCourse!!
        course.mOngoingMaterial?.let { material ->
            val currentPage = material.lastVisitedPageNum + 1
            val totalPages = material.fileItems?.size ?: 0
            val text = "$currentPage/$totalPages"
            findViewById<TextView>(R.id.pageTextView).text = text
        }
    }
}
