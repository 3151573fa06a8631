/*
 * Each callback looks up the views it needs on the broadcast activity by id at call time and holds
 * none of them. Material and page changes are not applied directly. They are queued on the draw
 * manager as instructions carrying the acting user's id. Each click on add builds a new
 * SCMaterialContainerLayout in the top container, and that picker's close listener removes it
 * again.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.widget.RelativeLayout
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.material.SCMaterialContainerLayout
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.panels.teachingplan.SCTeachingPlanToolsInterface

/**
 * The teaching plan panel of the classroom: picking a further material, switching the material
 * or page shown on the drawing layout (sent to the students as instructions), and opening a
 * video or an audio material.
 */
class SCBroadCastTeachingPlanToolsInterface(private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
                                            private val mPropertyService: SCBroadCastPropertyService) : SCTeachingPlanToolsInterface {

    override fun addMaterialsClicked() {
        val activity = mMethodService.broadcastActivity
        val topContainer = activity.findViewById<RelativeLayout>(R.id.mTopContainerView)
        // A fresh picker on every click, sharing the activity's material list view model; the
        // close listener removes this exact instance.
        val materialLayout = SCMaterialContainerLayout(activity)
        materialLayout.initViewModel(activity.mMaterialListViewModel)
        materialLayout.setSelectedMaterialListener(AddMaterialsClickedFunction(activity))
        materialLayout.setOnCloseListener { topContainer.removeView(materialLayout) }
        topContainer.addView(materialLayout)
    }

    /**
     * Hiding the panel deselects its menu icon and has the desktop layout show its views again.
     */
    override fun hideLayoutCallBack() {
        val activity = mMethodService.broadcastActivity
        activity.findViewById<SCMenuListLayout>(R.id.menuListLayout).setTeachingPlanIconIsSelect(false)
        activity.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()
    }

    override fun changeCurrentMaterials(materialID: Long, pageNum: Int, userID: Long) {
        mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager
                .queueSelectMaterialInstruction(materialID, pageNum, userID)
    }

    /**
     * Both page numbers travel with the instruction, e.g. turning material 12 from page 3 to 4
     * queues (12, 3, 4, userID).
     */
    override fun changeCurrentPage(materialID: Long, fromPageNum: Int, toPageNum: Int, userID: Long) {
        mMethodService.broadcastActivity.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager
                .queueTurnPageInstruction(materialID, fromPageNum, toPageNum, userID)
    }

    /**
     * Clip files return early through the video card player with the ongoing course's clip type,
     * or an empty value when no course is ongoing. Other videos go to the live player, and nothing
     * happens if it is null.
     */
    override fun onOpenVideo(bean: MaterialDetailBean) {
        // A video clip (an index of slices) plays as a video card on the board.
        if (bean.isVideoClipFile()) return mMethodService.broadcastActivity.mVideoCardPlayerInterface.openVideo(bean, SCDataModelBean.mOngoingCourse?.getVideoClipTypeOfMaterialData().orEmpty())
        mMethodService.broadcastActivity.mLivePlayerViewInterface?.openVideo(bean)
    }

    override fun onOpenAudio(bean: MaterialDetailBean) {
        mMethodService.broadcastActivity.mLiveAudioPlayerViewInterface.openAudio(bean)
    }
}
