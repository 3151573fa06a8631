/*
 * Shows a popup panel of classroom tools anchored to a view, and turns each tool tap into a
 * response code for the popover listener. After the base setup, initView decides which sections
 * are visible for the current course, and initListener binds one callback to each button. Every
 * callback goes through setCallBack. It builds an SCPopoverResponse tagged with this panel's
 * popover type, sends it to mScInterface, and then dismisses the panel.
 */
package com.dalvator.teacher.modules.live.panels.classroom

import android.util.Size
import android.view.View
import android.view.ViewGroup

import cn.infir.android.ktx.core.view.setMarginTop

import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverResponse
import kotlinx.android.synthetic.main.popup_live_class_classroom_tools_panel.view.*

class SCClassroomToolsPanel(
    anchorView: View,
    popoverType: Int,
    allowedDirection: Int,
    requestData: SCPopoverRequestData?,
    entityID: Long,
    scInterface: SCPopoverInterface
) : SCBasePopupWindowPanel(
    anchorView,
    popoverType,
    allowedDirection,
    requestData,
    entityID,
    scInterface,
    false
) {

    // Width follows the content view's measured width, which is 0 if mView has not been measured
    // yet. The height is the WRAP_CONTENT constant rather than a pixel count, so it follows the
    // content.
    override fun size(): Size {
        return Size(mView.measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun layoutId(): Int {
        return R.layout.popup_live_class_classroom_tools_panel
    }

    // The base setup runs first, then visibility is settled in initView before the click callbacks
    // are attached in initListener.
    override fun initialize() {
        super.initialize()

        initView()
        initListener()
    }

    private fun initView() {

        //课堂小工具，如果是直播回放或网络课，隐藏课堂练习和截图管理
        if (SCDataModelBean.isRecordCourse() || SCDataModelBean.mOngoingCourse?.isWebCourse() == true) {
            mView.classExerciseTitle.beGone()
            mView.classExerciseContainer.beGone()
            // The screenshot title's top margin is zeroed only in this branch, so in live, non-web
            // courses it keeps the margin declared in the layout.
            mView.screenshotAndCopyTitle.setMarginTop(0)
            mView.snapshotManageButton.beGone()
        }

        // These three views are made visible for every course type, whatever the layout declares
        // for them.
        mView.musicButton.beVisible()
        mView.standardContentTitle.beVisible()
        mView.videoButton.beVisible()
    }

    // Each button maps to exactly one response code, and the log text names the tool that was
    // tapped. The snapshot management listener is attached even when initView has hidden that
    // button.
    private fun initListener() {
        mView.multipleChoiceQuestionButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了多选题")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_CHOICE_QUESTION)
        }
        mView.singleChoiceQuestionButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了单选题")
            setCallBack(SCPopoverResponse.RESPONSE_SINGLE_CHOICE_QUESTION)
        }

        mView.pictureTheAnswerButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了拍照答题")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_PICTURE_THE_ANSWER)
        }

        mView.randomSelectionButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了随机选")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_RANDOM_SELECTION)
        }

        mView.mathButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了数学")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_MATH)
        }

        mView.physicsButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了物理")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_PHYSICS)
        }

        mView.chemistryButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了化学")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_CHEMISTRY)
        }

        mView.snapshotButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了截图")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_SNAPSHOT)
        }

        mView.snapshotManageButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了截图管理")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_SNAPSHOT_MANAGE)
        }

        mView.countDownTime.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了倒计时")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_COUNTDOWN_TIME)
        }

        mView.basicButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了基础图形")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_BASIC)
        }

        mView.musicButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了音乐")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_TOOLS_MUSIC)
        }

        mView.signInButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了签到")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_SIGN_IN)
        }

        mView.copyContentButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了复制内容")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_COPY_CONTENT)
        }

        mView.copyPageButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了复制本页")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_COPY_PAGE)
        }

        mView.videoButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了标准视频")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_SELECT_VIDEO_MATERIAL)
        }

        mView.rushAnswerButton.setNoDoubleClickCallback {
            Logger.d("课堂工具 点击了抢答")
            setCallBack(SCPopoverResponse.RESPONSE_CLASSROOM_RUSH_ANSWER)
        }
    }

    // For example, tapping the rush-answer button calls this with RESPONSE_CLASSROOM_RUSH_ANSWER.
    // The listener then receives a response whose code is that value and whose type equals this
    // panel's mPopoverType, and the panel closes.
    private fun setCallBack(responseCode: Int) {
        SCPopoverResponse().apply {
            // Qualified with this@SCClassroomToolsPanel because inside apply an unqualified
            // mPopoverType would resolve to the response's own field, assigning that field to
            // itself.
            mPopoverType = this@SCClassroomToolsPanel.mPopoverType
            mResponseCode = responseCode
        }.also {
            mScInterface.responseFromPopover(it, mPopoverType)
        }

        // Dismissal comes after the response is delivered, so the listener handles the tap while
        // the panel is still showing.
        dismiss()
    }
}
