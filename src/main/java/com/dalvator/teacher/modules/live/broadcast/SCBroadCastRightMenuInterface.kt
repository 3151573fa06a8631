/*
 * Reacts to taps on the live broadcast's right-side menu and keeps its panels from overlapping.
 * Every handler reaches the activity through the method service and reaches panel state through
 * the property service, while the ongoing course in SCDataModelBean supplies the full-screen and
 * message settings. The classroom tools, teaching plan and writing tools handlers return early
 * with a toast while that course is in teacher-video full screen. Before any panel or popover
 * opens, hideOtherDisplayPanel closes the writing tools panel and the teaching plan, and the menu
 * list's icon selection is updated to match what is shown.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.util.Size
import android.view.View
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.menu.SCRightMenuInterface
import com.dalvator.teacher.modules.live.panels.teachingplan.SCTeachingPlanLayout
import com.dalvator.teacher.modules.live.popovers.SCLivePopoverManager
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestMessageData

class SCBroadCastRightMenuInterface
(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService, private val mPropertyService: SCBroadCastPropertyService) : SCRightMenuInterface {

    override fun classroomToolIconClicked(view: View) {
        val broadcastActivity = mMethodService.broadcastActivity
        val scDataModel = SCDataModelBean.mOngoingCourse //Course
        // With no ongoing course the tap goes through; only an existing course in full screen
        // blocks it.
        if (scDataModel != null && scDataModel!!.mTeacherVideoFullScreen) {
            broadcastActivity.toast(R.string.on_full_screen_tip)
            Logger.d("全屏模式不支持点击课堂工具 return")
            return
        }
        hideOtherDisplayPanel()
        // Commits the shape being drawn as if the user had tapped outside it, before the tools
        // popover takes over; a current shape must exist for this call.
        broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mShape!!.saveCurGraphAsTapOutside(broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager)
        //隐藏画笔样式
        if (mPropertyService.mShapeLayout != null) {
            mPropertyService.mShapeLayout!!.hide()
        }
        if (mPropertyService.mLivePopoverManager != null) {
            // The popover is anchored to the tapped icon and gets the logged-in user's id; if no
            // popover manager is set, nothing opens, but the icon state below still changes.
            mPropertyService.mLivePopoverManager!!.showPopoverWindow(SCLivePopoverManager.POPOVER_CLASSROOM_TOOLS, view, 1, Size(0, 0), LoginManager.getUserId().toLong(), null, null)
        }

        mMethodService.broadcastActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setClassroomToolsView(true)
    }

    override fun exitClassRoomIconClicked() {
        Logger.d("老师点击退出按钮")
        mMethodService.exitLiveRoom()
    }

    override fun messageIconClicked(view: View) {
        showMessagePanel()
    }

    // Toggles the teaching plan panel: a tap while it is shown hides it and deselects its icon;
    // otherwise the other panels close, the material list view model is bound, the panel shows,
    // its icon is selected and the desktop button is temporarily hidden.
    override fun teachingToolsIconClicked() {
        //教案工具
        val broadcastActivity = mMethodService.broadcastActivity
        val scDataModel = SCDataModelBean.mOngoingCourse //Course
        if (scDataModel != null && scDataModel!!.mTeacherVideoFullScreen) {
            Logger.d("全屏模式不能点击教案工具 return")
            broadcastActivity.toast(R.string.on_full_screen_tip)
            return
        }
        //检查是否显示了教案，如果显示，则隐藏
        if (broadcastActivity.findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout).isShown) {
            broadcastActivity.findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout).hide()
            broadcastActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setTeachingPlanIconIsSelect(false)

        } else {
            hideOtherDisplayPanel()
            // The view model is bound before show so the panel opens with the activity's material
            // list.
            broadcastActivity.findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout).bindViewModel(broadcastActivity.mMaterialListViewModel)
            broadcastActivity.findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout).show()
            broadcastActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setTeachingPlanIconIsSelect(true)
            //隐藏桌面
            broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).temporarilyHideView()
        }

    }

    // Uses the same toggle as the teaching plan, but for the writing tools panel held by the stub
    // manager; after either branch, the current shape is committed and the shape style layout is
    // hidden.
    override fun writingToolsIconClicked() {
        val broadcastActivity = mMethodService.broadcastActivity
        val scDataModel = SCDataModelBean.mOngoingCourse //Course
        if (scDataModel != null && scDataModel!!.mTeacherVideoFullScreen) {
            Logger.d("全屏模式不能点击板书工具 return")
            broadcastActivity.toast(R.string.on_full_screen_tip)
            return
        }
        //检查是否显示了板书工具盘，如果显示，则隐藏
        if (mPropertyService.mStubManager.isShownWithWritingToolsPanel()) {
            mPropertyService.mStubManager.hideWritingToolsPanel()
            broadcastActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setBlackboardWritingToolsViewIconIsSelect(false)
        } else {
            hideOtherDisplayPanel()
            mPropertyService.mStubManager.showWritingToolsPanel()
            broadcastActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setBlackboardWritingToolsViewIconIsSelect(true)
            //需要隐藏桌面操作主按钮
            broadcastActivity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).temporarilyHideView()
        }

        broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mShape!!.saveCurGraphAsTapOutside(broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager)
        //隐藏画笔样式
        if (mPropertyService.mShapeLayout != null) {
            mPropertyService.mShapeLayout!!.hide()
        }
    }

    /**
     * 隐藏板书工具盘和教案面板，在其他菜单展示前调用
     */
    private fun hideOtherDisplayPanel() {
        mPropertyService.mStubManager.hideWritingToolsPanel()
        // The teaching plan closes without animation here, while its own toggle uses the animated
        // hide.
        mMethodService.broadcastActivity.findViewById<SCTeachingPlanLayout>(R.id.teachingPlanToolsLayout).hideNoAnimation()
    }

    /**
     * 显示消息面板
     */
    private fun showMessagePanel() {
        //显示消息面板
        val showMessageType = SCDataModelBean.mOngoingCourse!!.mShowMessageType

        // Both course reads assume an ongoing course exists; without one, the non-null assertion
        // throws before any panel closes.
        val invitating = SCDataModelBean.mOngoingCourse!!.mPublicMessageAllowed
        //初始化消息popover的数据
        val dataInfo = SCPopoverRequestMessageData(showMessageType, invitating)

        //显示消息popover
        hideOtherDisplayPanel()
        // The popover anchors to the menu list's message icon, not to the view passed into
        // messageIconClicked.
        val anchorView = mMethodService.broadcastActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).getMessageView()
        mPropertyService.mLivePopoverManager!!.showPopoverWindow(SCLivePopoverManager.POPOVER_MESSAGE_PROMPT, anchorView, 1, Size(100, 100), LoginManager.getUserId().toLong(), dataInfo, null)

    }

    override fun classroomSettingIconClicked(view: View) {
        //课堂设置
        mMethodService.broadcastActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setClassroomSettingView(true)
        hideOtherDisplayPanel()
        // The settings icon is marked selected first, then the panels close and the method service
        // opens the settings for the tapped view.
        mMethodService.classroomSettingClicked(view)
    }
}
