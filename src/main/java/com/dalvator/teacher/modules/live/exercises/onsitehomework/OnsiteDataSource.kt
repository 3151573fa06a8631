/*
 * Answers the drawing view's data-source calls for on-site homework using the layout's per-student
 * records. Each stateful call looks up the entry for layout.mCurrentUserID through singleForID,
 * then reads or replaces that entry's paths, elements and action count. Changing mCurrentUserID
 * therefore changes which student's drawing is served. When no entry is found, reads fall back to
 * empty lists or 0, and writes are dropped. Most other callbacks are no-ops or fixed answers that
 * describe a single page with no page images.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import android.view.View

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.communications.SCPreSendingImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCCoordinatesModel
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.draws.SCDrawDataSourceInterface

import java.io.File

internal class OnsiteDataSource(val layout: SCOnsiteHomeworkLayout):
    SCDrawDataSourceInterface {
    /**
     * Counts each relayed action on the current entry; getNextSequenceID hands this count back, so
     * after three relayed actions the next ID is 3.
     */
    override fun relayDrawAction(drawAction: SCDrawingAction) {
        val single = layout.singleForID(layout.mCurrentUserID)
        single?.let {
            single.mActionCount++
        }
    }

    /**
     * Always returns false without acting on reasonCode.
     */
    override fun saveAndRevokeWriting(reasonCode: Int): Boolean = false

    override fun lastDrawingOffset(): Int = 0

    override fun updateLastDrawingOffset(topOffset: Int) {
    }

    override fun updateLastDrawingVisibleSize(visibleSize: Size) {

    }

    /**
     * Fixed zero size, because updateLastDrawingVisibleSize stores nothing for it to return.
     */
    override fun lastDrawingVisibleSize(): Size {
        return Size(0, 0)
    }

    /**
     * Returns the current entry's action count, or 0 when the current user has no entry.
     */
    override fun getNextSequenceID(): Int {
        val single = layout.singleForID(layout.mCurrentUserID)
        single?.let {
            return single.mActionCount
        }
        return 0
    }

    /**
     * Hands out the entry's own list, not a copy, so any edit the caller makes changes the stored
     * elements.
     */
    override fun reservoirBackgroundElements(): ArrayList<SCDrawingElement> {
        val single = layout.singleForID(layout.mCurrentUserID)
        single?.let {
            return single.mArrayOfElements
        }
        return ArrayList()
    }

    override fun reservoirForegroundElements(): ArrayList<SCDrawingElement> = ArrayList()

    override fun reservoirCoordinateSystems(): ArrayList<SCCoordinatesModel> = ArrayList()

    /**
     * Like the elements, the paths list is returned by reference; an unknown user gets a new empty
     * list on each call, so writes to it are lost.
     */
    override fun reservoirDrawingPaths(): ArrayList<SCPath> {
        val single = layout.singleForID(layout.mCurrentUserID)
        single?.run {
            return single.mArrayOfPaths
        }
        return ArrayList()
    }

    override fun pptImageForPageIndex(index: Int): SCPreSendingImage? = null

    /**
     * Delegates the check to the layout's homework interface with the same URL.
     */
    override fun retrieveImageFileAt(fileUrl: String): Boolean {
        return layout.mOnsiteHomeworkInterface.fileDownloaded(fileUrl)
    }

    /**
     * Replaces the list reference on the entry; if the current user has no entry, the new list is
     * discarded.
     */
    override fun updateReservoirBackgroundElements(arrayOfElements: ArrayList<SCDrawingElement>) {
        val single = layout.singleForID(layout.mCurrentUserID)
        single?.run {
            single.mArrayOfElements = arrayOfElements
        }
    }

    override fun updateReservoirForegroundElements(arrayOfElements: ArrayList<SCDrawingElement>) {

    }

    override fun updateReservoirDrawingPaths(arrayOfPaths: ArrayList<SCPath>) {
        val single = layout.singleForID(layout.mCurrentUserID)
        single?.run {
            single.mArrayOfPaths = arrayOfPaths
        }
    }

    /**
     * One page only, which fits changeDataToIndex ignoring its index.
     */
    override fun totalPagesInDataSource(): Int = 1

    override fun changeDataToIndex(index: Int) {

    }

    override fun peerSendingUrl(fileUrl: String, imageFormat: Int, forImmediate: Boolean, isForceSend: Boolean) {

    }

    override fun onClickStudentIcon(studentView: View, userID: Long) {

    }

    override fun onTouchStartOnDrawView() {

    }

    override fun enableCleanPageButton(enabled: Boolean) {

    }

    override fun clipImageFromDrawingLayout(rect: Rect): Bitmap? = null

    override fun changeBackForwardButtons(backwardEnabled: Boolean, forwardEnabled: Boolean) {

    }

    override fun onClickTeacherIcon(teacherView: View) {

    }

    override fun onClickRotateTeacherCameraIcon(teacherView: View) {

    }

    override fun editTeacherPhoto(fileUrl: String, userName: String) {

    }

    /**
     * Runs the handler at once, whatever isRevoke is, with no check for ongoing writing.
     */
    override fun onTurnPageWithCheckStudentIsWriting(turnPageHandler: () -> Unit, isRevoke: Boolean) {
        turnPageHandler.invoke()
    }

    override fun resetDrawingLock(lockingSecs: Int) {

    }

    override fun notificationFromDrawing(notifyString: String, notifyLevel: SCNotificationType, frontShowDuration: Long) {

    }

    override fun changeDataMaterial(materialID: Long) {

    }

    override fun enableDrawingTouch(drawingTouchEnabled: Boolean, touchWarningText: String) {
    }

    /**
     * Reports every URL as already sent.
     */
    override fun imageSentToPeers(fileUrl: String): Boolean {
        return true
    }

    override fun restoreWritingRight() {
    }

    override fun snapshotAndMoveOut(directionLeft: Boolean) {
    }

    override fun uploadImageFile(file: File, fileFormat: Int, imageConvert: Int) {
    }

    override fun onDrawBeginsOnDrawView() {
        Logger.d("LiveBroadcast: onDrawBeginsOnDrawView")
        // Only the current user's entry is touched; if it has no entry, nothing below runs.
        val single = layout.singleForID(layout.mCurrentUserID)
        single?.run {
            // Inside run, unqualified names resolve to the entry, so this flags that entry as
            // having unsaved writing.
            mHasMoreWritingsToSave = true
            // writing on the homework drops it from the blackboard selection
            single.mIsSelected = false

            // The select-to-blackboard view is refreshed in its unselected state to match.
            layout.refreshSelectToBlackboardViewState(false)

            // The membership check avoids refreshing the select-image adapter when the user was
            // not in the map.
            if (layout.mMapOfSelectToBlackBoardUser.containsKey(mUserID)) {
                layout.mMapOfSelectToBlackBoardUser.remove(mUserID)
                layout.updateSelectImageAdapterData()
            }
        }
    }
}
