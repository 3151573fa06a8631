/*
 * Receives the video material picker's callbacks. Exiting or picking a file closes the picker and
 * clears its reference in the property service. A picked video file opens a two-button dialog
 * whose callbacks hand the material to the activity with a play flag of false or true.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.panels.selectvideo.SCSelectVideoMaterialsInterface

class SCBroadCastSelectVideoMaterialsInterface (private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,private val mPropertyService: SCBroadCastPropertyService) : SCSelectVideoMaterialsInterface {


    override fun onExitClicked() {
        //退出选择界面，并且重置标志
        mPropertyService.mSelectVideoLayout?.removeSelfFromParentView()
        mPropertyService.mSelectVideoLayout = null
    }

    override fun selectSingleMaterial(singleMaterial: MaterialDetailBean?) {
        // A null pick returns here and leaves the picker open.
        val singleMaterials = singleMaterial ?: return
        //选中了单个文件
        //退出视频素材选择界面
        mPropertyService.mSelectVideoLayout?.removeSelfFromParentView()
        mPropertyService.mSelectVideoLayout = null
        //如果是视频文件，询问是否播放
        val activity = mMethodService.broadcastActivity

        if (singleMaterials.isVideoFile()) {
            TwoButtonDialog(activity,
                    "",
                    "播放该文件？",
                    "不用了",
                    "好，播放",
                    false,
                    PlayMaterialDeclined(activity, singleMaterials),
                    PlayMaterialConfirmed(activity, singleMaterials), 1, R.color.main_blue)
        } else {
            // A non-video pick is only logged, because the picker has already closed.
            Logger.d("选择的文件不是视频")
        }

    }

    override fun getCourseInfo(): Pair<String, String> {
        return mMethodService.broadcastActivity.let { mMethodService.getCourseInfo() }
    }
}
