package com.dalvator.teacher.modules.live.draws

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeDescription
import com.dalvator.teacher.modules.live.draws.shapes.SCVertex
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import com.dalvator.teacher.modules.live.videocard.SCVideoCardPlayContainer
import com.dalvator.teacher.utils.FileUtils

// This part of the drawing manager handles the on-stage teacher and student views, the
// drawing shade with its waiting timer, and the clipping and upload of drawn images.
class SCDrawManager {
    var mZoomScale = 1.0f
    lateinit var mUpStateContainerLayout: ViewGroup
    private lateinit var mTemporalShade: SCDrawShadeView
    lateinit var mTemporalLayout: SCDrawTemporalLayout
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout
    private var mTopOffset = 0
    private var mZoomedOffsetX = 0
    private var mNeedVisibleSize = Size(0, 0)
    private var mOnStageTeacherView: SCSingleUserLayout? = null

    private var mCroppedImageFilePath: String? = null
    private var mCroppedImageRect: Rect? = null
    private var mPostImageInBack = false
    var mCurrWaitingCode = -1


    private var mCroppedImageFormat = 1
    private var mCroppedImageWaitingTime = 3000L

    private var mOnStageTeacherViewRotateCameraRect:Rect? = null
    private var mOnStageTeacherRect:Rect? = null
    /**
     * Each entry holds the user layout, its hit rect and a user ID. The third value is matched
     * against userID when adjusting the view.
     */
    var mOnStageStudentViewList =
        ArrayList<Triple<SCSingleUserLayout, Rect/* 记录摄像头真实占位,与mOnStageVideoViewWidth 可能不一致 */, Long>>(4)

    lateinit var mDataSource: SCDrawDataSourceInterface

    private var mVisibleSize = Size(
        SCDrawingDefines.visibleDrawingWidth,
        SCDrawingDefines.visibleDrawingHeight
    )

    fun adjustOnStageStudentView( userID :Long, isFullScreen:Boolean){
        val layouts = mOnStageStudentViewList.firstOrNull {
            it.third == userID
        }
        if (layouts != null){
            // Full screen changes only the layout params and turns on touch interception. The hit
            // rect keeps its earlier bounds.
            if (isFullScreen){
                val width = mUpStateContainerLayout.width
                val height = mUpStateContainerLayout.height
                val layoutParams = RelativeLayout.LayoutParams(
                    width, height)
                layoutParams.topMargin = 0
                layoutParams.leftMargin = 0
                layouts.first.layoutParams = layoutParams
                layouts.first.interceptTouchEvent = true
            }else{
                val videoWidth = SCDrawingDefines.mOnStageVideoViewWidth
                val videoHeight = SCDrawingDefines.mOnStageVideoViewHeight
                val layoutParams = RelativeLayout.LayoutParams(
                   videoWidth, videoHeight)
                // The windowed view is centred on the visible area and shifted 200 right. The hit
                // rect below is set to the same box, so getInStudentId follows the new position.
                layoutParams.topMargin = mVisibleSize.height / 2 - videoWidth/2
                layoutParams.leftMargin = mVisibleSize.width/2 - videoWidth/2 + 200
                layouts.first.layoutParams = layoutParams
                layouts.first.interceptTouchEvent = false
                layouts.second.left = mVisibleSize.width/2 - videoWidth/2 + 200
                layouts.second.top = mVisibleSize.height/2 - videoWidth/2
                layouts.second.right = mVisibleSize.width/2 + videoWidth/2 + 200
                layouts.second.bottom = mVisibleSize.height/2 + videoWidth/2
            }
        }
    }

    fun isInTeacherView(x :Int,y :Int):Boolean{
        // A hit needs both a teacher view and its rect. Points on the rect's edges do not count.
        if (mOnStageTeacherView != null){
            mOnStageTeacherRect?.let {
                if (x > it.left && y > it.top && x < it.right && y < it.bottom){
                    return true
                }
            }

        }
        return false
    }
    fun isInTeacherRotateCameraView(x :Int, y:Int):Boolean{
        mOnStageTeacherViewRotateCameraRect?.let {
            if (mOnStageTeacherView != null && it.contains(x,y)){
                Logger.d("=============in teacher rotate")
                return true
            }
        }
        return false
    }

    fun getForegroundElementIDForExitable(
        x: Int,
        y: Int
    ): Long? {
        // the expand layout's width does not equal to visible width
        val widthRedundantFactor =
            mNeedVisibleSize.width.toFloat() / mVisibleSize.width
        return mForegroundImageLayout.elementIDCloseToExit(
            x,
            y,
            mZoomedOffsetX,
            (mTopOffset * widthRedundantFactor * mZoomScale).toInt()
        )
    }

    fun getForegroundElementIDForExpandable(
        x: Int,
        y: Int
    ): Long? {
        // the expand layout's width does not equal to visible width
        val widthRedundantFactor =
            mNeedVisibleSize.width.toFloat() / mVisibleSize.width
        return mForegroundImageLayout.elementIDCloseToExpand(
            x,
            y,
            mZoomedOffsetX,
            (mTopOffset * widthRedundantFactor * mZoomScale).toInt()
        )
    }

    fun getForegroundElementIDForInsideDrawingBlock(
        x: Int,
        y: Int
    ): Long? {
        // the expand layout's width does not equal to visible width
        val widthRedundantFactor =
            mNeedVisibleSize.width.toFloat() / mVisibleSize.width
        return mForegroundImageLayout.elementIDInsideDrawingBlock(
            x,
            y,
            mZoomedOffsetX,
            (mTopOffset * widthRedundantFactor * mZoomScale).toInt()
        )
    }

    fun getInStudentId(x :Int,y :Int):Long?{
        // The list is searched from the end, so the most recently added overlapping view wins. The
        // bounds are strict, so points on the edges miss.
        mOnStageStudentViewList.asReversed().forEach {
            if (x > it.second.left && y > it.second.top && x < it.second.right && y < it.second.bottom){
                return it.first.mUserID
            }
        }
        return null
    }

    fun changeShapeSupplementViews(
        arrayOfVertices: java.util.ArrayList<SCVertex>,
        boundingRect: Rect,
        rotationImageCenter: SCPointWF,
        rotationImageCenterBeforeMove: SCPointWF,
        showRotationImages: Boolean,
        showExpansionImage: Boolean,
        showCuttingButtons: Boolean,
        removeViews: Boolean,
        fillColorLayout: SCShapeFillColorLayout? = null
    ) {
        // When views are kept, the shade redraws with a hole over boundingRect so only the shape
        // area stays uncovered.
        if (removeViews) {
            mTemporalShade.visibility = View.INVISIBLE
        } else {
            mTemporalShade.visibility = View.VISIBLE
            mTemporalShade.redrawTransparentHole(
                boundingRect,
                null,
                null
            )
        }
        fillColorLayout?.let {
            // The fill colour layout is added only once, even across repeated calls.
            if (mUpStateContainerLayout.indexOfChild(it) == -1) {
                mUpStateContainerLayout.addView(it)
            }
        }
        mTemporalLayout.changeShapeSupplementViews(
            arrayOfVertices,
            boundingRect, rotationImageCenter, rotationImageCenterBeforeMove, showRotationImages,
            showExpansionImage,
            showCuttingButtons,
            removeViews,
            fillColorLayout
        )
    }

    fun showEraserOrPointer(
        toShow: Boolean,
        eraserWidth: SCBrushWidthType,
        pointerColor: SCBrushColor,
        highlighterWidth: SCBrushWidthType,
        highlighterColor: SCBrushColor,
        position: SCPointW
    ) {
        mTemporalLayout.showEraserOrPointer(
            toShow,
            eraserWidth,
            pointerColor,
            highlighterWidth,
            highlighterColor,
            position
        )
    }

    fun getBlackboard(): SCBlackboardView {
        return mTemporalLayout.getBlackboard()
    }

    fun getVideoCard(): SCVideoCardPlayContainer {
        return mTemporalLayout.getVideoCard()
    }

    fun clipImageInRect(rect: Rect): Bitmap? {
        return mDataSource.clipImageFromDrawingLayout(rect)
    }

    fun sendContentToRemote(
        clippedImage: Bitmap?,
        clippedRect: Rect?,
        imageFilePath: String?,
        imageFormat: Int,
        waitingCode: Int,
        postImageInBack: Boolean,
        imageConvert: Int
    ) {

        // Either a bitmap or a file path is required. A path takes precedence over the passed
        // bitmap and rect.
        if (clippedImage == null && imageFilePath == null) {
            return
        }

        var clippedImage = clippedImage
        var clippedRect = clippedRect
        if (imageFilePath != null) {
            clippedImage = BitmapFactory.decodeFile(imageFilePath)
            if (clippedImage == null) {
                return
            }
            // A decoded bitmap over 1000000 bytes is decoded again from a compressed copy of the
            // file.
            if (clippedImage.byteCount> 1000000){
                clippedImage = BitmapFactory.decodeFile(ImageCompressorUtil.lowCompress(imageFilePath,DalvaTorApplication.instance))
            }

            // The check for width greater than 1 keeps the division away from zero. The image is
            // scaled to the visible width. For example, with a visible width of 800, a 400x300
            // image gets a height of 600 placed from maxDrawingYOffset.
            if (clippedImage != null  && clippedImage.width > 1) {
                val height =
                    (clippedImage.height * mVisibleSize.width / clippedImage.width)
                clippedRect = Rect(
                    0,
                    maxDrawingYOffset,
                    mVisibleSize.width,
                    maxDrawingYOffset + height
                )
            }
        }
        if (clippedImage == null || clippedRect == null) {
            return
        }

        var file = FileUtils.saveBitmapToLocal(clippedImage)
        if (file == null) {
            Logger.d("LiveBroadcast: file creation failure uploadPasteArea")
            mDataSource.notificationFromDrawing(
                "没有办法保存一个图片，是不是手机的存储已经满了？",
                SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                3000
            )
            return
        }
        // Path, rect, format and background flag are kept together for the image now being
        // uploaded.
        mCroppedImageFilePath = file!!.absolutePath
        mCroppedImageRect = clippedRect
        mCroppedImageFormat = imageFormat
        mPostImageInBack = postImageInBack
        // The shade wait grows with the saved file size. For example, 500000 bytes gives 8000 ms,
        // and 150000 gives 4000 ms.
        if (file.length() > 800000) {
            mCroppedImageWaitingTime = 10000L
        } else if (file.length() > 400000) {
            mCroppedImageWaitingTime = 8000L
        } else if (file.length() > 200000) {
            mCroppedImageWaitingTime = 6000L
        } else {
            mCroppedImageWaitingTime = 4000L
        }
        // The wait is halved only for images taken from a file and posted in the background. For
        // example, 8000 becomes 4000.
        if (imageFilePath != null && postImageInBack) {
            mCroppedImageWaitingTime /= 2
        }
        mDataSource.uploadImageFile(file, imageFormat, imageConvert)
        // Recorded courses upload without showing the waiting shade.
        if (!SCDataModelBean.isRecordCourse()) {
            enableDrawingShade(
                true,
                waitingCode,
                "正在传输给学生.",
                mCroppedImageWaitingTime
            ) // 设置最长等待时间
        }
    }

    private fun shadeTimerExpired(waitingCode: Int) {
        when (waitingCode) {
            // Code 0 only ends the wait. Code 1 also changes shape -1 using a freshly allocated
            // entity ID.
            0 -> {}
            1 -> {
                changeShape(
                    -1,
                    SCShapeDescription(
                        SCDataModelBean.getNextEntityID(true)
                    )
                )
            }
        }
    }

    fun enableDrawingShade(
        enabled: Boolean,
        waitingCode: Int,
        waitingMessage: String,
        maxWaitingMilliSeconds: Long = 3000
    ) {
        // A second enable while the shade is showing is ignored entirely. The earlier waiting
        // code, message and timer stay in force.
        if (enabled && mTemporalShade.visibility == View.VISIBLE) {
            return
        }
        if (enabled) {
            mCurrWaitingCode = waitingCode
            // The wait is capped at 10 s. For example, 12000 gives a 10 s countdown, and 3500
            // shows 3 because of integer division.
            var realMaxWanitingTime: Long = if (maxWaitingMilliSeconds > 10000) 10000 else maxWaitingMilliSeconds
            // An empty rect makes the shade cover everything, with no transparent hole.
            var rect = Rect(0, 0, 0, 0)
            mTemporalShade.redrawTransparentHole(
                rect, waitingMessage,
                (realMaxWanitingTime / 1000).toInt()
            )
            mTemporalShade.visibility = View.VISIBLE
            mDataSource.enableDrawingTouch(false, "")
            // The timer is matched by waiting code, not by call. It only acts if no later enable
            // with another code has replaced mCurrWaitingCode, so an old timer cannot hide a newer
            // shade. Disabling leaves the code as it is, so a pending timer with the same code
            // still hides the shade and re-enables touch when it fires.
            Handler(Looper.getMainLooper()).postDelayed(
                object : Runnable {
                    override fun run() {
                        if (mCurrWaitingCode == waitingCode) {
                            // The expiry action runs only if the shade is still showing when the
                            // timer fires. If it was already hidden, touch is still re-enabled.
                            if (mTemporalShade.visibility == View.VISIBLE) {
                                shadeTimerExpired(waitingCode)
                            }
                            mTemporalShade.visibility = View.INVISIBLE
                            mDataSource.enableDrawingTouch(true, "")
                        }
                    }
                },
                realMaxWanitingTime + 100
            )
        } else {
            mTemporalShade.visibility = View.INVISIBLE
            mDataSource.enableDrawingTouch(true, "")
        }
    }

}
