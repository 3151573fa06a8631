package com.dalvator.teacher.modules.live.broadcast

import android.util.Size
import android.view.View
import android.widget.ImageView
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.popovers.SCPopoverInterface
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestData
import com.dalvator.teacher.modules.live.popovers.SCPopoverRequestPrivateMessageData
import com.dalvator.teacher.modules.live.userlist.SCClassRotateSettingDialog
import com.dalvator.teacher.modules.live.userlist.SCUserHeadImageRender
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraPlayer
import com.dalvator.teacher.modules.live.videoprocess.SCCameraStateInterface

// Popover and user-list handling of the broadcast screen, such as private messages,
// hand-raise clicks and popover dismissal.
class SCBroadCastPopoverInterface(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService, private val mPropertyService: SCBroadCastPropertyService):SCPopoverInterface,
    SCCameraStateInterface {
    private var mSettingDialog: SCClassRotateSettingDialog? = null
    private var mIsSwitchCamera = false //是否有切换相机
    private var mImageCameraProvider:SCCameraImageProvider? = null  //图像渲染器对象
    private var mIsNeedRestartLiveCameraAfterExitFullScreenCamera = false //是否需要退出全屏摄像机后，需要重新启用直播摄像机
    private var mFullScreenCameraPlayer: SCCameraPlayer? = null
    private var mFullScreenImageRender: SCUserHeadImageRender? = null
    private var mIsShowSearchStudentView = false
    private var mIsShowCropManageView = false
    private var mRandomSelectCoverView: ImageView? = null
    /**
     * The popover is anchored to the whole user list layout rather than to a single row.
     */
    override fun userPrivateMessageClicked(userId: Long) {
        val mActivity = mMethodService.getBroadcastActivity()
        val mUserListLayout=mActivity.findViewById<SCUserListLayout>(R.id.userListLayout)
        privateMessageIconClicked(mUserListLayout, userId)
    }

    /**
     * A raise-hand click opens the student panel only for a student still joined in class;
     * otherwise it shows an offline notice. An unknown user ID is logged and ignored.
     */
    override fun userRaiseHandClicked(userId: Long) {
        val mActivity = mMethodService.getBroadcastActivity()
        val mParticipantBean =
            SCDataModelBean.mOngoingCourse!!.findParticipant(userId)
        if (mParticipantBean == null) {
            Logger.d("点击学生举手消息 findParticipant = null reutrn userId=$userId")
            return
        }
        if (mParticipantBean.mClassJoinedInData) {
            Logger.d("点击学生举手消息 弹出学生面板 userId=$userId")
            val mUserListLayout=mActivity.findViewById<SCUserListLayout>(R.id.userListLayout)
            mMethodService.commonStudentIconClicked(mUserListLayout, userId)
        } else {
            Logger.d("点击学生举手消息学生已离线 userId=$userId")
            SingleButtonDialog(
                mActivity,
                "",
                "该学生已离线",
                mActivity.getStringExt(R.string.i_know)
            )
        }
    }

    /**
     * Only popover types 2, 3 and 6 reset a menu item's selected state; any other type needs no
     * reset.
     */
    override fun popoverGotHidden(popoverType: Int) {
        val mActivity = mMethodService.getBroadcastActivity()
        when (popoverType) {
            2 -> {
                mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setMessageIconIsSelect(false)
            }
            3 -> {
                mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setClassroomToolsView(false)
            }
            6 -> {
                mActivity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setClassroomSettingView(false)
            }
        }
    }


    override fun privateMessageIconClicked(anchorView: View, entityId: Long) {
        val mParticipantBean =
            SCDataModelBean.mOngoingCourse!!.findParticipant(entityId)
        if (mParticipantBean == null) {
            Logger.d("点击学生的私信消息，findParticipant =null return  userId=$entityId")
            return
        }
        mMethodService.getBroadcastActivity()
        // Clears the new-message flag when the popover opens, so the mark is gone before the
        // messages are shown.
        if (mParticipantBean.mHasNewPrivateMessages) {
            mParticipantBean.mHasNewPrivateMessages = false
        }
        Logger.d("点击学生的私信消息，弹出私信面板  userId=$entityId")
        // If no popover manager is set, nothing is shown, but the new-message flag above has
        // already been cleared.
        mPropertyService.mLivePopoverManager?.showPopoverWindow(
            popoverType = 4,
            sender = anchorView,
            align = 2,
            arrowOffset = Size(0,0),
            receiverId = entityId,
            requestData = SCPopoverRequestPrivateMessageData(mParticipantBean.mArrayOfPrivateMessages) as SCPopoverRequestData,
            evaluateBlock = null
        )
    }
}
