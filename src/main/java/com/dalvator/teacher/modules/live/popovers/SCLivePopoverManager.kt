/*
 * Tracks a single live-class popup panel and its type constant. showPopoverWindow first dismisses
 * whatever is showing. It then builds the panel class that matches the type, hooks a dismiss
 * handler that clears the tracked state, and shows the panel. Callers reach the open panel through
 * the typed getters, or push new data with sendMessageToPopover; both first check that the tracked
 * type matches. init must run before any panel is built, because every panel receives the
 * interface it stores.
 */
package com.dalvator.teacher.modules.live.popovers

import android.util.Size
import android.view.View
import android.widget.RelativeLayout

import com.dalvator.teacher.modules.live.panels.SCBasePopupWindowPanel
import com.dalvator.teacher.modules.live.panels.allparticipant.SCLIveAllParticipantControlPanel
import com.dalvator.teacher.modules.live.panels.blackroom.SCBlackRoomControlPanel
import com.dalvator.teacher.modules.live.panels.bystanders.SCLIveBystanderControlPanel
import com.dalvator.teacher.modules.live.panels.classroom.SCClassroomToolsPanel
import com.dalvator.teacher.modules.live.panels.classroomsetting.SCClassroomSettingPanel
import com.dalvator.teacher.modules.live.panels.message.SCMessagePromptPanel
import com.dalvator.teacher.modules.live.panels.privatemessage.SCPrivateMessagePanel
import com.dalvator.teacher.modules.live.panels.publicmessage.SCPublicMessageSendPanel
import com.dalvator.teacher.modules.live.panels.student.SCStudentControlPanel
import com.dalvator.teacher.modules.live.panels.teacher.SCTeacherControlPanel
import com.dalvator.teacher.modules.live.stub.writing.SCBrushSettingPannel

class SCLivePopoverManager {

    public companion object {
        /**
         * POPOVER_NON_OP means no panel is tracked. It is the starting value and the value
         * dismissCurPopover restores. Types 0 to 10 each select one branch in showPopoverWindow.
         */
        const val POPOVER_NON_OP = -1
        const val POPOVER_TEACHER_ICON = 0
        const val POPOVER_STUDENT_ICON = 1
        const val POPOVER_MESSAGE_PROMPT = 2
        const val POPOVER_CLASSROOM_TOOLS = 3
        const val POPOVER_PRIVATE_MESSAGE = 4
        const val POPOVER_BYSTANDER_ICON = 5
        const val POPOVER_CLASSROOM_SETTING = 6
        const val POPOVER_IN_BLACK_ROOM_STUDENT = 7
        const val POPOVER_SEND_PUBLIC_MESSAGE = 8
        const val POPOVER_BRUSH_SETTING = 9
        const val POPOVER_ALL_PARTICIPANT = 10

        /**
         * The direction values are distinct bits, so several can be combined with or: LEFT or TOP
         * gives 1 or 4 = 5. The combined value is passed to the panel unchanged.
         */
        const val ALLOWED_DIRECTION_LEFT = 1
        const val ALLOWED_DIRECTION_RIGHT = 2
        const val ALLOWED_DIRECTION_TOP = 4
        const val ALLOWED_DIRECTION_BOTTOM = 8
    }

    /**
     * The panel currently tracked, always read together with mCurPopoverWindowType;
     * dismissCurPopover resets both together.
     */
    private var mCurPopoverWindow :SCBasePopupWindowPanel? = null
    private var mCurPopoverWindowType : Int = POPOVER_NON_OP
    /**
     * Because this is lateinit, reading it before init throws
     * UninitializedPropertyAccessException. That includes showPopoverWindow and the student
     * rebuild in sendMessageToPopover.
     */
    private lateinit var mPopoverInterface : SCPopoverInterface

    fun init(popoverInterface : SCPopoverInterface) {
        mPopoverInterface = popoverInterface
    }

    /**
     * Always returns true. sourceView is the anchor, and entityID and requestData go unchanged
     * into the chosen panel's constructor.
     */
    fun showPopoverWindow(popoverType: Int,sourceView : View,allowedDirection : Int,contentSize : Size,entityID: Long,requestData: SCPopoverRequestData?,parentView: RelativeLayout?): Boolean {
        // Dismisses the previous panel before building the new one, so opening any popover closes
        // the one already open.
        release()
        when (popoverType){
            POPOVER_TEACHER_ICON -> {
                mCurPopoverWindow = SCTeacherControlPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_STUDENT_ICON -> {
                mCurPopoverWindow = SCStudentControlPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }

            POPOVER_MESSAGE_PROMPT -> {
                mCurPopoverWindow = SCMessagePromptPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_CLASSROOM_TOOLS -> {
                mCurPopoverWindow = SCClassroomToolsPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_PRIVATE_MESSAGE -> {
                mCurPopoverWindow = SCPrivateMessagePanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_BYSTANDER_ICON -> {
                mCurPopoverWindow = SCLIveBystanderControlPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_CLASSROOM_SETTING ->{
                mCurPopoverWindow = SCClassroomSettingPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_IN_BLACK_ROOM_STUDENT ->{
                mCurPopoverWindow = SCBlackRoomControlPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_SEND_PUBLIC_MESSAGE ->{
                mCurPopoverWindow = SCPublicMessageSendPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_BRUSH_SETTING ->{
                mCurPopoverWindow = SCBrushSettingPannel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
            POPOVER_ALL_PARTICIPANT ->{
                mCurPopoverWindow = SCLIveAllParticipantControlPanel(sourceView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
            }
        }
        mCurPopoverWindowType = popoverType
        // Once the panel is dismissed, the handler clears the tracked panel and type, so the
        // getters and type checks stop matching it.
        mCurPopoverWindow?.setOnDimissHandler(fun (){dismissCurPopover()})
        mCurPopoverWindow?.showWindow()
        return true
    }



    /**
     * Runs from a panel's dismiss handler. Afterwards every type check in this class fails until
     * another panel is shown.
     */
    private fun dismissCurPopover(){
        mCurPopoverWindow = null
        mCurPopoverWindowType = POPOVER_NON_OP
    }

    /**
     * Swaps in newPopover only while the tracked type already equals type; otherwise newPopover is
     * dropped without being shown.
     */
    private fun replaceCurPopover(newPopover : SCBasePopupWindowPanel,type: Int){
        if (mCurPopoverWindowType != type){
            return
        }

        // If the old panel's handler runs inside dismiss(), it resets the fields to empty. The new
        // panel and type are therefore assigned after this call.
        mCurPopoverWindow?.dismiss()
        mCurPopoverWindow = null
        mCurPopoverWindow = newPopover
        mCurPopoverWindowType = type
        mCurPopoverWindow?.setOnDimissHandler(fun (){dismissCurPopover()})

        mCurPopoverWindow?.showWindow()
    }

    /**
     * Returns the panel only when three checks pass: the tracked type is TEACHER_ICON, the object
     * is an SCTeacherControlPanel, and it is still showing. Otherwise it returns null. The four
     * getters below follow the same pattern for their own types.
     */
    fun getTeacherPopover() : SCTeacherControlPanel? {
        if (mCurPopoverWindowType != POPOVER_TEACHER_ICON){
            return null
        }
        val teacherIconPop = mCurPopoverWindow
        if (teacherIconPop is SCTeacherControlPanel){
            if (teacherIconPop.isShowing()){
                return mCurPopoverWindow as SCTeacherControlPanel
            }
        }
        return null
    }

    fun getClassroomSettingPopover() : SCClassroomSettingPanel? {
        if (mCurPopoverWindowType != POPOVER_CLASSROOM_SETTING){
            return null
        }
        val classroomSettingPop = mCurPopoverWindow
        if (classroomSettingPop is SCClassroomSettingPanel){
            if (classroomSettingPop.isShowing()){
                return mCurPopoverWindow as SCClassroomSettingPanel
            }
        }
        return null
    }

    fun getBrushSettingPopover() : SCBrushSettingPannel? {
        if (mCurPopoverWindowType != POPOVER_BRUSH_SETTING){
            return null
        }
        val brushSettingPop = mCurPopoverWindow
        if (brushSettingPop is SCBrushSettingPannel){
            if (brushSettingPop.isShowing()){
                return mCurPopoverWindow as SCBrushSettingPannel
            }
        }
        return null
    }

    fun getByStanderPopover() : SCLIveBystanderControlPanel? {
        if (mCurPopoverWindowType != POPOVER_BYSTANDER_ICON){
            return null
        }
        val byStanderPop = mCurPopoverWindow
        if (byStanderPop is SCLIveBystanderControlPanel){
            if (byStanderPop.isShowing()){
                return mCurPopoverWindow as SCLIveBystanderControlPanel
            }
        }
        return null
    }

    fun getBlackRoomPopover() : SCBlackRoomControlPanel? {
        if (mCurPopoverWindowType != POPOVER_IN_BLACK_ROOM_STUDENT){
            return null
        }
        val blackRoomPop = mCurPopoverWindow
        if (blackRoomPop is SCBlackRoomControlPanel){
            if (blackRoomPop.isShowing()){
                return mCurPopoverWindow as SCBlackRoomControlPanel
            }
        }
        return null
    }

    /**
     * Unlike the getters, this does not check isShowing. It returns null when the type differs or
     * when no panel is tracked.
     */
    fun getShowingWindowEntityID(popoverType: Int) : Long?{
        if (mCurPopoverWindowType != popoverType){
            return null
        }

        return mCurPopoverWindow?.getEntityId()
    }

    /**
     * Updates the open panel only when popoverType equals the tracked type; the casts in each
     * branch rely on that match. Types without a branch are ignored.
     */
    fun sendMessageToPopover(popoverType: Int,entityID: Long, requestData: SCPopoverRequestData?){
        if (mCurPopoverWindowType != popoverType){
            return
        }

        val curPopover = mCurPopoverWindow
        if (curPopover == null){
            return
        }

        when (popoverType){
            POPOVER_TEACHER_ICON -> {
            }
            POPOVER_STUDENT_ICON -> {
                // Each branch stops here if the panel has already been hidden.
                val popover = curPopover as SCStudentControlPanel
                if (!curPopover.isShowing()){
                    return
                }
                // Example with the same student id: if the online flag is unchanged, the panel is
                // updated in place. If the flag flipped, a new panel is built on the old anchor
                // and direction and swapped in; replaceCurPopover's type check passes because the
                // tracked type is STUDENT_ICON.
                if (curPopover.getEntityId() == entityID){
                    // requestData must be an SCPopoverRequestDataStudentIcon for this branch.
                    if ((requestData as SCPopoverRequestDataStudentIcon).mIsOnline == curPopover.getCurrentIsOnline()){
                        popover.updateData(requestData)
                    }
                    else{
                        // Online state changed: rebuild the panel at the same anchor
                        val anchorView = curPopover.getWindowAnchorView()
                        val allowedDirection = curPopover.getWindowAllowedDirection()
                        val newStudentPop = SCStudentControlPanel(anchorView,popoverType,allowedDirection,requestData,entityID,mPopoverInterface)
                        replaceCurPopover(newStudentPop,POPOVER_STUDENT_ICON)
                    }
                }
            }

            POPOVER_MESSAGE_PROMPT -> {
                val popover = curPopover as SCMessagePromptPanel
                if (!curPopover.isShowing()){
                    return
                }

                popover.updateViewData(requestData)
            }
            POPOVER_CLASSROOM_TOOLS -> {
            }
            POPOVER_PRIVATE_MESSAGE -> {
                val popover = curPopover as SCPrivateMessagePanel
                if (!curPopover.isShowing()){
                    return
                }

                // Only a panel open for the same entity is updated; data for any other id is
                // dropped.
                if (curPopover.getEntityId() == entityID){
                    popover.updateViewData(requestData)
                }
            }
        }
    }
    /**
     * Only dismisses the panel; clearing the fields is left to the dismiss handler set when the
     * panel was shown.
     */
    fun release(){
        mCurPopoverWindow?.dismiss()
    }

    /**
     * Returns the tracked panel without checking its type or whether it is still showing.
     */
    fun getCurrPopoverWindow() : SCBasePopupWindowPanel? {
        return mCurPopoverWindow
    }
}
