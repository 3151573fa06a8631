/*
 * Callbacks through which the popover panels report user actions and results back to the
 * live-class screen. SCLivePopoverManager hands the same instance to every panel it builds.
 */
package com.dalvator.teacher.modules.live.popovers

import android.view.View

import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.imagecamera.SCCameraImageProvider
import com.dalvator.teacher.modules.live.videoprocess.extra.SCPreviewListenTextureView

interface SCPopoverInterface {
    /**
     * General result channel; popoverType tells the receiver which panel sent the response.
     */
    fun responseFromPopover( response: SCPopoverResponse, popoverType: Int)

    fun userClickRotateSettingIcon(anchorView: View)

    fun userRaiseHandClicked(userId: Long)
    fun blackRoomIconClicked(anchorView: View)
    fun privateMessageIconClicked(anchorView: View,entityId: Long)
    fun studentIconClicked(userId: Long)
    fun userPrivateMessageClicked(userId: Long)

    //发送私聊消息
    fun sendPrivateMessage(message: String,entityId: Long)

    //发送公聊消息
    fun sendPublicMessage(message:String,entityId: Long)
    fun teacherPopoverDisplay(view: SCPreviewListenTextureView,isDismiss: Boolean)
    fun teacherHeadCameraDisplay(subscribe: SCCameraImageProvider.CameraImageSubscribeInterface,isDismiss: Boolean)
    /**
     * showImageUrl defaults to null, so a caller may pass only the type.
     */
    fun teacherHeadSetCallBack(type: Int,showImageUrl : String? = null)

    /**
     * popoverType identifies the panel that was hidden.
     */
    fun popoverGotHidden(popoverType: Int)

    fun changeBrush( brushOption: SCBrushOpt)
    fun switchShieldAnEye(isOpen : Boolean)

}
