/*
 * Backs a drawing view with pages of background pictures, stroke paths and coordinate systems for
 * picture editing, through SCDrawDataSourceInterface. Pages sit in mPageSet, and mCurPage picks
 * the page that every per-page accessor reads and writes. init must run first because it sets the
 * lateinit activity, download manager and visible size, and setMenuLayout must run before the back
 * and forward buttons change. updateBackgroundImages and changeMaterials replace all pages and
 * reset the page index and the action list; many interface callbacks do nothing here.
 */
package com.dalvator.teacher.modules.tool

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import android.view.View
import com.dalvator.common.extensions.myToInt
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import com.dalvator.teacher.modules.homework.draweditor.DrawMenuLayout
import com.dalvator.teacher.modules.live.communications.SCBinaryDownloadManager
import com.dalvator.teacher.modules.live.communications.SCPreSendingImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCCoordinatesModel
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.draws.SCDrawDataSourceInterface
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.utils.ImageUtils
import java.io.File

class SCPicEditDataSource : SCDrawDataSourceInterface {
    private lateinit var mActivity: Activity
    /**
     * When true, retrieveImageFileAt reports success without downloading; changeMaterials switches
     * it to false.
     */
    private var mIsLocalFile = true// 是否是本地文件
    /**
     * Used to fit and center pictures, so init must set it before updateBackgroundImages runs.
     */
    private lateinit var mVisibleSize: Size
    /**
     * Index into mPageSet; the page-replacing methods reset it to 0, and changeDataToIndex moves
     * it only within range.
     */
    private var mCurPage: Int = 0//页码
    private lateinit var mMenuLayout: DrawMenuLayout
    private lateinit var  mDownloadManager: SCBinaryDownloadManager
    private var mOperationAction: IOperationAction?=null

    /**
     * Its size is the next sequence ID, so actions get 0, 1, 2 in arrival order; it is cleared
     * whenever the pages are replaced.
     */
    private val mArrayOfDrawingActions = java.util.ArrayList<SCDrawingAction>()//动作列表

    // 第一个页面可以放背景图片
    private val mPageSet = ArrayList<CPageDrawData>()// 存放页面集合

    fun init(
        activity: Activity,
        downloadManager: SCBinaryDownloadManager,
        fileUrls: ArrayList<String>,
        isLocalFile: Boolean,
        vSize: Size,
        operationAction: IOperationAction? = null
    ) {
        this.mDownloadManager = downloadManager
        mIsLocalFile = isLocalFile
        mPageSet.clear()
        mCurPage = 0
        clearDrawingActions()
        // One empty page makes mPageSet[mCurPage] valid at index 0 before any pictures load.
        mPageSet.add(CPageDrawData())
        mVisibleSize = vSize
        mOperationAction= operationAction
        mActivity = activity
    }

    /**
     * Puts every given image on a single page; an empty list still yields one empty page, because
     * the page is added after the loop.
     */
    fun updateBackgroundImages(fileUrls: ArrayList<String>) {
        mPageSet.clear()
        mCurPage = 0
        clearDrawingActions()

        // 所有图片放在同一页，居中显示。
        val data = CPageDrawData()
        for (fileUrl: String in fileUrls) {

            var drawingObj = SCDrawingElement(SCDataModelBean.getNextEntityID(true))
            drawingObj.mElementType = 3

            // Width and height come from the file and the visible size, and they drive the
            // centering below.
            val (width, height) = ImageUtils.calculateMinSize(
                fileUrl,
                mVisibleSize
            )
            drawingObj.mWidth = width
            drawingObj.mHeight = height
            // x的起始位置
            drawingObj.mTopLeftX = (mVisibleSize.width  - drawingObj.mWidth) / 2
            // y的起始位置
            drawingObj.mTopLeftY = (mVisibleSize.height  - drawingObj.mHeight) / 2
            drawingObj.mVisibleWidth = mVisibleSize.width
            // 文件的路径
            drawingObj.mFileUrl = fileUrl
            data.mArrayOfPictures.add(drawingObj)

        }
        mPageSet.add(data)
    }

    /**
     * Builds one page per file item and marks the source as remote, so its pictures go through the
     * download manager.
     */
    fun changeMaterials(material: MaterialDetailBean) {
        mIsLocalFile = false
        mPageSet.clear()
        mCurPage = 0
        clearDrawingActions()

        // 每个文件成一页
        material.fileItems?.forEach {

            val data = CPageDrawData()
            val element = SCDrawingElement(SCDataModelBean.getNextEntityID(true))
            element.mElementType = 0
            element.mTopLeftX = 0
            element.mTopLeftY = 0
            // Defaults to the full visible drawing area when no usable attribute size exists.
            element.mWidth = SCDrawingDefines.visibleDrawingWidth
            element.mHeight = SCDrawingDefines.visibleDrawingHeight
            it.attribute?.let { at ->
                if(at.width.myToInt(0) > 1) {
                    // Keeps the file's aspect ratio at the visible width, for example width 1000
                    // with attribute 2000 by 1500 gives 1000*1500/2000 = 750; multiplying first
                    // keeps integer precision, and the width check keeps the divisor above 1.
                    element.mHeight = (SCDrawingDefines.visibleDrawingWidth*at.height.myToInt(0)/ at.width.myToInt(0))  }
            }
            // A missing file URL is stored as an empty string.
            element.mFileUrl = it.fileUrl ?: ""
            element.mTitleText = null

            data.mArrayOfPictures.add(element)
            mPageSet.add(data)

        }

        // 没有文件时保留一个空白页
        if (mPageSet.isEmpty()) mPageSet.add(CPageDrawData())

        Logger.d("SCPicEditDataSource = changeMaterials  mPageSet size=${mPageSet.size} ")
    }

    fun pageNum(): Int {
        return mCurPage
    }

    fun setMenuLayout(menuLayout: DrawMenuLayout) {
        this.mMenuLayout = menuLayout
    }

    // 获取下一条操作记录的index。
    override fun getNextSequenceID(): Int {
        return mArrayOfDrawingActions.size
    }

    // 是否下载成功的文件 ，为true下载成功
    override fun retrieveImageFileAt(fileUrl: String): Boolean {
        Logger.d("SCPicEditDataSource = retrieveImageFileAt  mIsLocalFile=${mIsLocalFile} ")
        // Remote pages return whatever the download manager reports for that URL; local files are
        // assumed present.
        if (!mIsLocalFile) {
            return mDownloadManager.downloadAdHocBinaryFile(fileUrl).also {
                Logger.d("SCPicEditDataSource = isDownload  ${it} fileUrl=${fileUrl}")
            }
        }
        return true
    }

    private fun clearDrawingActions() {
        mArrayOfDrawingActions.clear()
    }

    override fun relayDrawAction(drawAction: SCDrawingAction) {
        // Stamps the index before adding, so the first action gets 0 and each later one the
        // previous count.
        drawAction.mDrawingIndex = getNextSequenceID()
        mArrayOfDrawingActions.add(drawAction)
    }

    override fun totalPagesInDataSource(): Int {
        Logger.d("SCPicEditDataSource = totalPagesInDataSource ${mPageSet.size}")
        return mPageSet.size
    }

    override fun changeDataMaterial(materialID: Long) {
        Logger.d("SCPicEditDataSource changeDataMaterial ")

    }

    override fun changeDataToIndex(index: Int) {
        Logger.d("SCPicEditDataSource changeDataToIndex  ${index} ")
        // An out-of-range index is ignored and the current page stays selected.
        if (index >= 0 && index < mPageSet.size) {
            mCurPage = index
        }
    }

    /**
     * Returns only the first picture of the requested page, with 1 as the second argument, or null
     * when the page is out of range or has no pictures; after updateBackgroundImages with three
     * images, page 0 yields the first image only.
     */
    override fun pptImageForPageIndex(pageNum: Int): SCPreSendingImage? {
        Logger.d("SCPicEditDataSource pptImageForPageIndex   ")

        var result: SCPreSendingImage? = null
        var pictures: ArrayList<SCDrawingElement>
        if (pageNum < 0 || pageNum >= mPageSet.size) {
            return null
        }

        pictures = mPageSet[pageNum].mArrayOfPictures
        if (pictures != null && pictures.isNotEmpty()) result = SCPreSendingImage(
            pictures[0].mFileUrl,
            1
        )

        return result
    }

    override fun lastDrawingOffset(): Int {
        // Every per-page accessor assumes mCurPage indexes an existing page. changeMaterials with
        // null or empty fileItems adds one empty page, so this still holds.
        return mPageSet[mCurPage].mLastDrawingTopOffset
    }

    override fun updateLastDrawingOffset(topOffset: Int) {
        // Stores the offset on the current page only, so each page keeps its own offset.
        mPageSet[mCurPage].mLastDrawingTopOffset = topOffset
    }


    override fun reservoirDrawingPaths(): ArrayList<SCPath> {
        return mPageSet[mCurPage].mArrayOfPaths
    }

    override fun updateReservoirDrawingPaths(arrayOfPaths: ArrayList<SCPath>) {
        // Replaces the list reference, so later reservoirDrawingPaths calls return the caller's
        // list.
        mPageSet[mCurPage].mArrayOfPaths = arrayOfPaths
    }


    override fun reservoirBackgroundElements(): ArrayList<SCDrawingElement> {
        return mPageSet[mCurPage].mArrayOfPictures
    }

    override fun reservoirForegroundElements(): ArrayList<SCDrawingElement> {
        // A new empty list on each call; foreground elements are never stored, and their update
        // below discards its argument.
        return ArrayList()
    }

    override fun updateReservoirBackgroundElements(arrayOfElements: ArrayList<SCDrawingElement>) {
        // Replaces the page's picture list reference, as with paths.
        mPageSet[mCurPage].mArrayOfPictures = arrayOfElements
    }


    override fun updateReservoirForegroundElements(arrayOfElements: ArrayList<SCDrawingElement>) {

    }

    override fun reservoirCoordinateSystems(): ArrayList<SCCoordinatesModel> {
        return mPageSet[mCurPage].mArrayOfCoordinateSystems
    }

    override fun onTouchStartOnDrawView() {
       // Forwards the touch start with true; nothing happens when init received no operation
       // action.
       mOperationAction?.onTouchStartOnDrawView(true)
    }

    override fun onDrawBeginsOnDrawView() {

    }

    override fun lastDrawingVisibleSize(): Size {
        // Always a zero size, and the matching update ignores its argument.
        return Size(0, 0)
    }

    override fun updateLastDrawingVisibleSize(visibleSize: Size) {

    }

    override fun changeBackForwardButtons(backwardEnabled: Boolean, forwardEnabled: Boolean) {

        // Needs setMenuLayout called earlier, otherwise the lateinit access throws
        // UninitializedPropertyAccessException.
        mMenuLayout.resetBackAndForward(backwardEnabled, forwardEnabled)
    }

    override fun enableDrawingTouch(drawingTouchEnabled: Boolean, touchWarningText: String) {

    }

    override fun enableCleanPageButton(enabled: Boolean) {

    }

    override fun onTurnPageWithCheckStudentIsWriting(turnPageHandler: () -> Unit, isRevoke: Boolean) {
            // Turns the page immediately with no writing check, whatever isRevoke is.
            turnPageHandler.invoke()
    }

    override fun snapshotAndMoveOut(directionLeft: Boolean) {

    }

    override fun onClickTeacherIcon(teacherView: View) {
    }

    override fun editTeacherPhoto(fileUrl: String, userName: String) {

    }

    override fun onClickStudentIcon(studentView: View, userID: Long) {

    }

    override fun onClickRotateTeacherCameraIcon(teacherView: View) {

    }

    override fun saveAndRevokeWriting(reasonCode: Int): Boolean {
        // Always reports that nothing was saved or revoked.
        return false
    }

    override fun uploadImageFile(
        file: File,
        fileFormat: Int,
        imageConvert: Int
    ) {

    }

    override fun peerSendingUrl(
        fileUrl: String,
        imageFormat: Int,
        forImmediate: Boolean,
        isForceSend: Boolean
    ) {
    }

    override fun imageSentToPeers(fileUrl: String): Boolean {
        // Reports any URL as already sent.
        return true
    }

    override fun restoreWritingRight() {
    }

    override fun notificationFromDrawing(
        notifyString: String,
        notifyLevel: SCNotificationType,
        frontShowDuration: Long
    ) {
        Logger.d("notifyString = " + notifyString)
        // Only the three page-boundary tips, matched against localized strings from mActivity, are
        // shown as a toast; every other notification is dropped.
        when (notifyString) {
            mActivity.getString(R.string.live_last_page_tip), mActivity.getString(R.string.live_first_page_tip), mActivity.getString(
                R.string.live_down_page_tip)-> {
                mActivity.toast(notifyString)
            }
            else -> {
                return
            }
        }
    }

    override fun resetDrawingLock(lockingSecs: Int) {

    }

    override fun clipImageFromDrawingLayout(rect: Rect): Bitmap? {
        // No clipping is done here, so callers always get null.
        return null
    }


    /**
     * Per-page state; the fields are var so the update methods can swap whole lists for the
     * current page.
     */
    data class CPageDrawData(
        var mArrayOfPictures: ArrayList<SCDrawingElement> = ArrayList(),
        var mArrayOfPaths: ArrayList<SCPath> = ArrayList(),
        var mArrayOfCoordinateSystems: ArrayList<SCCoordinatesModel> = ArrayList(),
        var mLastDrawingTopOffset: Int = 0
    )

    companion object {
        const val TAG = "SCPicEditDataSource"
        const val PicEditMaterialID: Long = 10001
    }
}
