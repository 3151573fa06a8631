package com.dalvator.teacher.modules.live.draws

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import cn.infir.android.ktx.core.view.marginLeft
import cn.infir.android.ktx.core.view.marginTop
import cn.infir.android.ktx.core.view.modifySize
import cn.infir.android.ktx.core.view.setMarginLeft
import cn.infir.android.ktx.core.view.setMarginTop
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.getColorExt
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.communications.SCPreSendingBaseBean
import com.dalvator.teacher.modules.live.communications.SCPreSendingImage
import com.dalvator.teacher.modules.live.communications.SCPreSendingPPTVideo
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.PlayCardBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionCutImagePortion
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawCircle
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawImage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionEraseBlackBoard
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionVideoCard
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionCleanPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionPageZoom
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionRestore
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSave
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionSelectMaterial
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionTurnPage
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCNotificationType
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCStatusActionVideoPPT
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawFacility
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingElement
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCInnerChalkContent
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCalligraphy
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCircle
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathClearRect
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathImage
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLine
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLineBrushContent
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLineChalkContent
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLinePenContent
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeAbstract
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeDescription
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeFreeDraw
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeGeneric
import com.dalvator.teacher.modules.live.draws.shapes.SCVertex
import com.dalvator.teacher.modules.live.exercises.onsitehomework.SCHomeworkImage
import com.dalvator.teacher.modules.live.feedback.SCEventFeedBackModel
import com.dalvator.teacher.modules.live.pptplayer.PPTVideoPlayBean
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import com.dalvator.teacher.modules.live.videocard.SCVideoCardItem
import com.dalvator.teacher.modules.live.videocard.SCVideoCardPlayContainer
import com.dalvator.teacher.utils.FileUtils
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceAtMost

/**
 * Holds all whiteboard state for one session; every lateinit view and the data source are assigned
 * in init and setTopContainerView, and reading them before those calls throws
 * UninitializedPropertyAccessException.
 */
class SCDrawManager {

    //是否在等待
    var mCurrWaitingCode = WAITING_NONE
    /**
     * Set by sendContentToRemote; when true, binaryFileUploadSuccess skips its delay for
     * non-cutting shapes and processBinaryFileUploadedImmediate hands the URL to editTeacherPhoto
     * instead of drawing it.
     */
    private var mPostImageInBack = false
    /**
     * Bounds of the teacher's on-stage view inside mUpStateContainerLayout; isInTeacherView
     * hit-tests against it and exitAllStageUserFullScreen restores the view from it, so it has to
     * follow every move. It is set and cleared together with mOnStageTeacherView.
     */
    var mOnStageTeacherRect: Rect? = null
    /**
     * Guards queueTurnPageInstruction: while true, further page-turn requests are dropped until
     * the data source runs the pending callback.
     */
    private var mIsRevokingStudentWriting = false
    /**
     * Non-null only while the teacher is on stage; most stage methods branch on it.
     */
    var mOnStageTeacherView: SCSingleUserLayout? = null
    /**
     * Small hit area at the bottom-right corner of the teacher rect, recomputed whenever that rect
     * moves and tested by isInTeacherRotateCameraView.
     */
    var mOnStageTeacherViewRotateCameraRect: Rect? = null
    /**
     * One entry per on-stage student: the view, its bounds in the container, and the user ID used
     * for lookup. Entries keep insertion order, so first() is the oldest and is the one stepped
     * down when the stage is full; the 4 is only the initial capacity.
     */
    var mOnStageStudentViewList =  ArrayList<Triple<SCSingleUserLayout, Rect, Long>>(4)

    /**
     * Owns the path reservoir and the background and foreground element lists that this manager
     * reads and mutates in place, and receives every relayed action.
     */
    lateinit var mDataSource: SCDrawDataSourceInterface
    lateinit var mTemporalLayout: SCDrawTemporalLayout
    lateinit var mTemporalSketchDrawBoard: SCDrawTemporalView

    lateinit var mAllUpStudentBt: TextView
    lateinit var mAllDownStudentBt: TextView

    /**
     * Shared drawing settings, initialised in init and handed to both sketch boards.
     */
    var mDrawFacility = SCDrawFacility()
    /**
     * Current material; an action carrying another material triggers internalSelectMaterial
     * through adjustMaterialOrPage.
     */
    var mMaterialID = 0L
    /**
     * Current page; internalDrawTurnPage updates it, and adjustMaterialOrPage turns to an action's
     * page when it differs.
     */
    var mPageNum = 0
    /**
     * Result of the last assignFreeDrawPathID call.
     */
    var mCurrentDrawingPathID = 0L
    /**
     * FIFO queue of actions; enqueueDrawAction appends, and each posted executePendingDrawing
     * consumes exactly one from the front.
     */
    private var mArrayOfPendingDrawingActions = ArrayList<SCDrawingAction>()
    /**
     * Strokes, circles and images still shown on the temporal board; internalDrawSave moves them
     * into the data source reservoir, and page, scroll, restore and clean operations discard them.
     */
    private var mArrayOfPathsNotYetCommitted = ArrayList<SCPath>()
    /**
     * Undo and redo snapshots; internalDrawSave pushes one, moveBack and moveForward walk them,
     * and init and cleanSketchView clear them.
     */
    private var mSaveRestoreManager = SCDrawSaveRestoreManager()
    /**
     * Pre-send tasks whose local resource was not ready yet, keyed by server URL;
     * binaryFileDownloaded sends and removes the matching task.
     */
    private var mHashPeerSendTasks = HashMap<String, SCPreSendingBaseBean>()
    /**
     * Counts page turns since init; while it is at most 2, every turn warns, sets the drawing lock
     * and force-sends resources.
     */
    private var mNumOfPageFlipped = 0
    /**
     * Horizontal scroll in zoomed on-screen pixels, kept between 0 and mVisibleSize.width *
     * (mZoomScale - 1), for example 0 to 500 at width 1000 and zoom 1.5. Reset to 0 on page turn
     * and on resize.
     */
    var mZoomedOffsetX = 0


    /**
     * 需要显示的白板实际大小
     */
    var mNeedVisibleSize = Size(0, 0)

    /**
     * Target rect of the image being uploaded, in visible-area coordinates;
     * processBinaryFileUploadedImmediate consumes and clears it.
     */
    private var mCroppedImageRect: Rect? = null
    /**
     * Local file of the image being uploaded; binaryFileUploadSuccess does nothing while it is
     * null and clears it after moving the file.
     */
    private var mCroppedImageFilePath: String? = null

    /**
     * Scroll content that holds the background, the main board and the foreground;
     * adjustScrollContents resizes it only when the computed content exceeds its current width or
     * height.
     */
    lateinit var mScrollLayout: RelativeLayout
    lateinit var mScrollBoard: ScrollView
    // 主画面
    lateinit var mMainSketchDrawBoard: SCDrawSketchView
    // 主面板背景
    lateinit var mBackImageLayout: SCDrawBackgroundLayout
    // 主面板前景
    private lateinit var mForegroundImageLayout: SCDrawForegroundLayout
    // 临时区域
    private lateinit var mTemporalShade: SCDrawShadeView
    /**
     * Container above the board holding the on-stage video views, grid dividers and the fill
     * colour layout; assigned in setTopContainerView.
     */
    lateinit var mUpStateContainerLayout: ViewGroup

    // 图形
    var mShape: SCShapeAbstract = SCShapeFreeDraw()

    // ・キャンバスの大きさ自動拡張用係数: 最小
    var mMinScalingRatio = 1.0f
    // ・キャンバスの大きさ自動拡張用係数: 最大
    var mMaxScalingRatio = 2.0f
    // ・画面の拡大率
    var mZoomScale = 1.0f
    // 最大页数
    var mMaxNumberOfScreen = 20f

    //白板显示区域大小
    var mVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)


    // ・現在の画筆モード
    var mBrushOption: SCBrushOpt = SCBrushOpt(mode = SCBrushMode.LINE, color = SCBrushColor.SCBrushColor0, width = SCBrushWidthType.BRUSH_WIDTH_NORMAL)
    /**
     * Format code recorded with the upload and sent again together with the returned URL.
     */
    private var mCroppedImageFormat: Int = 1
    /**
     * Shade timeout for the current upload, chosen by file size in sendContentToRemote and halved
     * by binaryFileUploadSuccess for its delay.
     */
    private var mCroppedImageWaitingTime: Long = 3000L

    /**
     * 40 dp converted to pixels, the height of the name strip that insertUnderlyImage reserves for
     * a student image.
     */
    val mNameTagHeight = DisplayUtils.dp2px(DalvaTorApplication.appContext, 40f)

    /**
     * Forwarded to the temporal layout in init.
     */
    private var mLayoutDrawType = SCLayoutDrawType.LIVE

    /**
     * Vertical position of the view in canvas units (the mVisibleSize scale), not scroll pixels.
     * Scroll positions are derived as mTopOffset * mNeedVisibleSize.width / mVisibleSize.width *
     * mZoomScale, so 200 becomes 600 pixels at an on-screen width of 1500, a canvas width of 1000
     * and zoom 2.
     */
    var mTopOffset: Int = 0

    // 現在のスクロール位置を送信用の上端オフセットとして返す
    val curSendTopOffset: () -> Int = { mScrollBoard.scrollY }

    /**
     * Eraser strokes already painted onto the main board but not yet added to the reservoir;
     * internalDrawSave converts and appends them on the next save.
     */
    private val arrayOfEraserNotCommit = ArrayList<SCPath>()

    /**
     * Wires every view and resets undo snapshots, pre-send tasks and the flip counter, then sizes
     * the scroll content and places the temporal board at the origin. Scaling ratios are taken
     * only when 0.1 < min <= max, otherwise the previous values stay; the screen multiple is
     * raised to at least 1.
     */
    fun init(resources: Resources,
             dataSource: SCDrawDataSourceInterface,
             temporalLayout: SCDrawTemporalLayout,
             temporalShade: SCDrawShadeView,
             temporalDrawBoard: SCDrawTemporalView,
             mainDrawBoard: SCDrawSketchView,
             backImageLayout: SCDrawBackgroundLayout,
             foregroundImageLayout: SCDrawForegroundLayout,
             scrollLayout: RelativeLayout,
             scrollBoard: ScrollView,
             visibleSize: Size,
             maxScreenMultiple: Float,
             minScalingRatio: Float = 1.0f,
             maxScalingRatio: Float = 2.0f, layoutDrawType: SCLayoutDrawType) {

        mLayoutDrawType = layoutDrawType
        // ・資料データソースの設定
        this.mDataSource = dataSource
        // ・アンドゥ・リドゥ機能の初期化
        mSaveRestoreManager.clearStack()
        // ・描画関係の設定クラスの初期化
        val scrollLayoutContext = scrollLayout.context
        // Has to run before the two sketch boards are initialised below, since both receive this
        // facility.
        mDrawFacility.init(scrollLayoutContext)
        // ・送信タスクのクリア
        mHashPeerSendTasks.clear()
        mNumOfPageFlipped = 0

        // ・一時描画エリアを設定
        this.mTemporalLayout = temporalLayout
        this.mTemporalLayout.initWithVisibleSize(visibleSize)
        this.mTemporalLayout.setLayoutDrawType(mLayoutDrawType)

        this.mTemporalShade = temporalShade
        this.mTemporalSketchDrawBoard = temporalDrawBoard
        this.mTemporalSketchDrawBoard.init(this.mDrawFacility)

        this.mBackImageLayout = backImageLayout
        this.mForegroundImageLayout = foregroundImageLayout

        // ・作業エリア全体を設定
        this.mScrollLayout = scrollLayout
        this.mScrollBoard = scrollBoard


        // ・作業エリアのキャンバスの基本縦の高さをセット
        this.mMaxNumberOfScreen = maxScreenMultiple
        // For example 0.5 becomes 1.0; the multiple scales the scroll limit used by
        // yMaxTopOffsetLimit, insertUnderlyImage and internalDrawUpDown.
        if (this.mMaxNumberOfScreen < 1.0) {
            this.mMaxNumberOfScreen = 1.0f
        }
        //比例要处在一个范围内
        if(0.1 < minScalingRatio && minScalingRatio <= maxScalingRatio){
            this.mMinScalingRatio = minScalingRatio
            this.mMaxScalingRatio = maxScalingRatio
        }

        // ・作業エリアのキャンバスの表示大きさをセット
        this.mNeedVisibleSize = visibleSize
        this.mVisibleSize = visibleSize

        // ・メイン描画エリアの設定
        this.mMainSketchDrawBoard = mainDrawBoard
        this.mMainSketchDrawBoard.init(this.mDrawFacility, mVisibleSize)

        // ・キャンバス大きさの初期化
        adjustScrollContents()

        // ・一時描画エリアの位置を再設定
        repositionTemporalDrawing(0, 0)
    }

    /**
     * Finds the stage container and the two group buttons; the buttons stay hidden until
     * updateOnStageControl sees more than one participant.
     */
    fun setTopContainerView(topContainer: RelativeLayout) {
        mUpStateContainerLayout = topContainer.findViewById(R.id.onStageContentLayout)
        mAllDownStudentBt = topContainer.findViewById(R.id.allStudentDownTV)
        mAllUpStudentBt = topContainer.findViewById(R.id.allStudentUpTV)

        mAllDownStudentBt.beGone()
        mAllUpStudentBt.beGone()

        mAllUpStudentBt.isSelected = false

        // Toggles grid full screen for everyone on stage.
        mAllUpStudentBt.setNoDoubleClickCallback {
            changeAllUserUpStageMode()
        }

        mAllDownStudentBt.setNoDoubleClickCallback {
            // Leaves grid mode first so the views return to their stored rects before they step
            // down.
            if (mAllUpStudentBt.isSelected) {
                changeAllUserUpStageMode()
            }
            // Restores the bottom controls that the grid hid, before each view steps down.
            mOnStageTeacherView?.apply {
                this.showBottomControlView(true)
                downStageSelf()
            }
            // Snapshot the views first, since stepping down changes the on-stage list
            mOnStageStudentViewList.map {
                it.first
            }.forEach {
                it.showBottomControlView(true)
                it.downStageSelf()
            }
        }

    }

    /**
     * Flips grid mode. Entering sets the course flag, paints the container, swallows its touches
     * so none reach the board below, and lays out the grid; leaving restores the free layout. Both
     * directions increment mFastPushCourseInfo, and both need a non-null ongoing course because of
     * the !! accesses.
     */
    private fun changeAllUserUpStageMode() {
        mAllUpStudentBt.isSelected = !mAllUpStudentBt.isSelected
        if (mAllUpStudentBt.isSelected) {
            SCDataModelBean.mOngoingCourse!!.mIsOnStageUserAllFullScreen = true
            mAllUpStudentBt.text = "退出全屏"
            mUpStateContainerLayout.setBackgroundColor(
                DalvaTorApplication.appContext.getColorExt(R.color.on_stage_bg)
            )
            // A listener returning true consumes every touch on the container while the grid is
            // shown.
            mUpStateContainerLayout.setOnTouchListener { _, _ -> true }
            updateOnStageGrid()
        } else {
            exitAllStageUserFullScreen()
        }
        SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo++
    }

    /**
     * Leaves grid mode: clears the flag and label, removes the views tagged "div" and
     * "placeholder" that updateOnStageGrid added, and puts each participant back at its stored
     * rect, which is why those rects must stay current.
     */
    private fun exitAllStageUserFullScreen() {
        mAllUpStudentBt.isSelected = false
        SCDataModelBean.mOngoingCourse!!.mIsOnStageUserAllFullScreen = false
        mAllUpStudentBt.text = "多人全屏"

        mUpStateContainerLayout.setBackgroundColor(Color.TRANSPARENT)
        mUpStateContainerLayout.setOnTouchListener(null)

        // Children are collected first and removed afterwards; removing inside the index loop
        // would shift later children down and skip some of them.
        val removeList = ArrayList<View>()
        for (index in 0 until mUpStateContainerLayout.childCount) {
            val childView = mUpStateContainerLayout.getChildAt(index)
            if ((childView.tag == "div") || (childView.tag == "placeholder")) {
                removeList.add(childView)
            }
        }
        removeList.forEach {
            mUpStateContainerLayout.removeView(it)
        }

        // The label lets the inner apply on the Rect reach the teacher view; nothing happens when
        // the teacher rect is null.
        mOnStageTeacherView?.apply teacher@{
            mOnStageTeacherRect?.apply {
                this@teacher.setMarginLeft(this.left)
                this@teacher.setMarginTop(this.top)
                this@teacher.modifySize(this.width(), this.height())
                this@teacher.showBottomControlView(true)
            }
        }
        mOnStageStudentViewList.forEach {
            it.first.showBottomControlView(true)
            it.first.setMarginLeft(it.second.left)
            it.first.setMarginTop(it.second.top)
            it.first.modifySize(it.second.width(), it.second.height())
        }
    }

    /**
     * Lays out all participants as equal squares in a grid sized from the container's parent,
     * first clearing the previous dividers and placeholder. The teacher, when present, takes slot
     * 0 and students follow in list order. Each square has side min(cell width, cell height) and
     * is centred in its cell.
     */
    private fun updateOnStageGrid() {
        // 移除之前设定的 divLine
        val removeViewList = ArrayList<View>()
        for (i in 0 until mUpStateContainerLayout.childCount) {
            val removeView = mUpStateContainerLayout.getChildAt(i)
            if (removeView.tag == "div" || removeView.tag == "placeholder") {
                removeViewList.add(removeView)
            }
        }
        removeViewList.forEach {
            mUpStateContainerLayout.removeView(it)
        }

        var allUserNum =
        if (mOnStageTeacherView != null) {
            mOnStageStudentViewList.size + 1
        } else {
            mOnStageStudentViewList.size
        }

        // Each dimension reserves one divider thickness: for a parent 1000 by 600 and a 4 px line,
        // a column is 498 wide and the height left is 596.
        val lineThickness = DisplayUtils.dp2px(DalvaTorApplication.getAppContext(), 2f)
        val width = (mUpStateContainerLayout.parent as View).width
        val height = (mUpStateContainerLayout.parent as View).height

        val singleWidth = ((width - lineThickness) / 2 )
        val singleHeight = height - lineThickness

        // grid slot of the last placed user; the teacher takes slot 0
        var index  = -1
        when (allUserNum) {
            // Three or four participants use two rows, so the cell height is halved: with the
            // numbers above the cell is 498 by 298, the square side is 298, and slot 0 sits at top
            // 0, left 100. Without a teacher the first student takes slot 0.
            3, 4 -> {
                // 默认 4 宫格
                val singleHeight = singleHeight / 2
                val size = singleWidth.coerceAtMost(singleHeight)
                mOnStageTeacherView?.let {
                    it.showBottomControlView(false)
                    it.marginTop = (singleHeight - size) / 2
                    it.marginLeft = (singleWidth - size ) / 2
                    it.modifySize(size, size)
                    index = 0
                }
                mOnStageStudentViewList.forEach {
                    index++
                    it.first.showBottomControlView(false)
                    when(index) {
                        0 ->  {
                            it.first.marginTop = (singleHeight - size) / 2
                            it.first.marginLeft = (singleWidth - size) / 2
                        }
                        1 ->  {
                            it.first.marginTop = (singleHeight - size) / 2
                            it.first.marginLeft = singleWidth  + lineThickness + (singleWidth - size) / 2
                        }
                        2 ->  {
                            it.first.marginTop = singleHeight + lineThickness + (singleHeight - size) / 2
                            it.first.marginLeft = (singleWidth  - size) / 2
                        }
                        3 ->  {
                            it.first.marginTop = singleHeight + lineThickness  + (singleHeight - size) / 2
                            it.first.marginLeft = singleWidth  + + lineThickness + (singleWidth  - size) / 2
                        }
                    }
                    it.first.modifySize(size, size)
                }
                // 占位头像
                if (index == 2) {
                    val view = ImageView(mUpStateContainerLayout.context)
                    view.setImageResource(R.drawable.ic_on_stage_head_placeholder)
                    view.tag = "placeholder"
                    mUpStateContainerLayout.addView(view, size, size)
                    view.marginTop = singleHeight + lineThickness + (singleHeight - size) / 2
                    view.marginLeft = singleWidth  + + lineThickness + (singleWidth  - size) / 2
                }
                // Horizontal divider across the full width at the height of one cell.
                val divLine = View(DalvaTorApplication.getAppContext()).apply {
                    tag = "div"
                    setBackgroundColor(Color.parseColor("#000000"))
                }
                mUpStateContainerLayout.addView(divLine,
                    (mUpStateContainerLayout.parent as View).width, lineThickness)
                divLine.marginTop = singleHeight
            }
            // Two participants sit side by side: with a 498 by 596 cell the square is 498, its top
            // is 49, and the second one starts at 498 + 4 = 502.
            2 -> {
                val size = singleWidth.coerceAtMost(singleHeight)
                mOnStageTeacherView?.let {
                    it.showBottomControlView(false)
                    it.marginTop = (singleHeight - size) / 2
                    it.marginLeft =   (singleWidth - size ) / 2
                    it.modifySize(size, size)
                    index = 0
                }

                mOnStageStudentViewList.forEach {
                    index++
                    it.first.showBottomControlView(false)
                    it.first.marginTop = (singleHeight  - size) / 2
                    it.first.marginLeft = index * singleWidth + lineThickness + (singleWidth  - size) / 2
                    it.first.modifySize(size, size)
                }
             }
            else -> {
                Logger.e("setTopContainerView  error  allUserNum  =   $allUserNum")
            }
        }
        // 整个的分割线
        val divLine = View(DalvaTorApplication.getAppContext()).apply {
            tag = "div"
            setBackgroundColor(Color.parseColor("#000000"))
        }
        mUpStateContainerLayout.addView(divLine, lineThickness, height)
        divLine.marginLeft = singleWidth

    }

    /**
     * Rebuilds the main board's buffer from the whole reservoir at the current zoom and horizontal
     * offset once a slide has ended.
     */
    fun drawLayoutFinishSlide() {
        mMainSketchDrawBoard.resizeBufferBitmap(mDataSource.reservoirDrawingPaths(), mZoomedOffsetX,mZoomScale)
    }

    /**
     * A visible shade means a shape is being edited, so the shape is finalised through
     * saveCurGraphAsTapOutside before the layout slides.
     */
    fun drawLayoutStartSlide() {
        if (mTemporalShade.isVisible) {
            mShape.saveCurGraphAsTapOutside(this)
        }
    }
    /**
     * Applies a new on-screen size: zoom and horizontal offset go back to 1 and 0, every layer is
     * resized, stage views are pulled inside the new bounds and a full-screen video card is
     * normalised. mVisibleSize is left alone, so canvas coordinates and mTopOffset keep their
     * meaning.
     */
    fun adjustVisibleSize( visibleSize: Size) {
        if(mZoomScale != 1.0f){
           mZoomScale = 1.0f
            mZoomedOffsetX = 0
            mTemporalLayout.showPercentageLabel(mZoomScale)
        }
        mNeedVisibleSize = visibleSize
        mTemporalLayout.adjustVisibleSize( visibleSize)
        mTemporalShade.adjustSize(visibleSize)
        mTemporalSketchDrawBoard.adjustSize(visibleSize.width,visibleSize.height)
        mMainSketchDrawBoard.adjustVisibleSize(visibleSize, mZoomScale, mZoomedOffsetX)
        adjustScrollContents()
        mBackImageLayout.resizeBackgroundLayout(false, mZoomScale, mDataSource, mNeedVisibleSize)
        mForegroundImageLayout.resizeForegroundElement(false, mZoomScale, mDataSource, mNeedVisibleSize)
        adjustOnstageUserVideoView(visibleSize)
        adjustVideoCardView(visibleSize)

        // The same canvas offset is re-expressed in the new pixel scale: mTopOffset 300, canvas
        // width 1000 and new width 1500 give 450. The scroll is posted so it runs after the
        // resized views are laid out.
        val targetY = mTopOffset * visibleSize.width * 1.0 / mVisibleSize.width
        Handler(Looper.getMainLooper()).post {
            mScrollBoard.scrollTo(mZoomedOffsetX, (targetY * mZoomScale).toInt())
            mBackImageLayout.mIsNeedRefreshSnap = true
            mMainSketchDrawBoard.mIsNeedRefreshSnap = true
            repositionTemporalDrawing(mZoomedOffsetX,(targetY * mZoomScale).toInt())
        }
    }

    /**
     * Event type 0 takes a fresh entity ID for the stroke; any other event sets and returns 0.
     */
    fun assignFreeDrawPathID(eventType: Int): Long {
        if (eventType == 0) {
            mCurrentDrawingPathID = SCDataModelBean.getNextEntityID(true)
        } else {
            mCurrentDrawingPathID = 0L
        }
        return mCurrentDrawingPathID
    }



    /**
     * Feeds one touch point to the current shape; when the shape returns a response, its
     * mManagerExtra code selects a manager-level action such as moving stage views, editing
     * foreground blocks or driving the video card.
     */
    fun drawLineAddPoint(xPoint: Float, yPoint: Float, eventType: Int,  force: Float, createTime: Long) {
        //  坐标截断到 0.25 的精度
        val scaleEffectX: Float = (xPoint * 4).toLong() / 4f
        val scaleEffectY: Float = (yPoint * 4).toLong() / 4f

        val touchPoint : SCPointWF = SCPointWF(scaleEffectX, scaleEffectY, 0, force, createTime, 0f, eventType)
        val responseBean = mShape.addTouchPoint(touchPoint, eventType, this)

        responseBean?.also {
            when(it.mManagerExtra) {
                1 -> { //  移动黑板
                    mTemporalLayout.getBlackboard()?.let { thisBlackboard ->
                        mTemporalLayout.moveBlackboard(it.mOffsetMoveX)
                        // The blackboard's resulting x offset is stored in the course and
                        // mFastPushCourseInfo is incremented.
                        SCDataModelBean.mOngoingCourse!!.mBlackboardLeftVal = thisBlackboard.mXOffset
                        ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo
                    }
                }
                2 -> { //  清屏
                    val eraseAction = SCDrawActionEraseBlackBoard()
                    // The erase action carries a time-based sequence number;
                    // mInstructionIndexForTopUp, which internalCutImagePortion sets when a portion
                    // is topped up, is set back to 0.
                    eraseAction.mBlackBoardSeqNum = SCDataModelBean.getTimeStampSince20190501()
                    enqueueDrawAction(eraseAction)

                    SCDataModelBean.mOngoingCourse!!.mInstructionIndexForTopUp = 0
                }

                3 -> { //  移动老师自己视图
                    mOnStageTeacherView?.let { teacherView ->
                        mOnStageTeacherRect?.let { thisRect ->
                            thisRect.offset(it.mOffsetMoveX, it.mOffsetMoveY)

                            // The stored rect is offset by the drag first, then the margins are
                            // clamped so the view stays inside the container: with a container 800
                            // wide and a view 200 wide, maxWidth is 600 and a left of 650 becomes
                            // 600.
                            var isAdjust = false
                            var resultTop = thisRect.top
                            var resultLeft = thisRect.left
                            if (resultTop < 0) {
                                resultTop = 0
                                isAdjust = true
                            }
                            if (resultLeft < 0) {
                                resultLeft = 0
                                isAdjust = true
                            }
                            val maxWidth = mUpStateContainerLayout!!.width - teacherView.width
                            val maxHeight = mUpStateContainerLayout!!.height - teacherView.height
                            if (resultLeft > maxWidth) {
                                resultLeft = maxWidth
                                isAdjust = true
                            }
                            if (resultTop > maxHeight) {
                                resultTop = maxHeight
                                isAdjust = true
                            }
                            val params = teacherView.layoutParams
                            if (params is ViewGroup.MarginLayoutParams) {
                                val mp: ViewGroup.MarginLayoutParams = params
                                mp.leftMargin = resultLeft
                                mp.topMargin = resultTop
                                teacherView.layoutParams = params
                            }

                            // Only a clamped move leaves the stored rect out of step with the
                            // margins, so after layout it is copied back from the view's real
                            // bounds.
                            if (isAdjust) {
                                teacherView.post {
                                    mOnStageTeacherRect!!.left = mOnStageTeacherView!!.left
                                    mOnStageTeacherRect!!.right = mOnStageTeacherView!!.right
                                    mOnStageTeacherRect!!.top = mOnStageTeacherView!!.top
                                    mOnStageTeacherRect!!.bottom = mOnStageTeacherView!!.bottom
                                }
                            }

                            // Keeps the camera-switch hit area on the moved rect's bottom-right
                            // corner, 72 by 60 pixels.
                            mOnStageTeacherViewRotateCameraRect = Rect(thisRect.right - 72,
                                thisRect.bottom - 60,
                                thisRect.right,
                                thisRect.bottom)
                        }
                    }
                }
                4 -> { //  点击老师自己视图
                    mOnStageTeacherView?.let {
                        mDataSource.onClickTeacherIcon(it)
                    }

                }
                5 -> { //  移动学生视图
                    // Same clamping as case 3, for the student whose user ID equals the element ID
                    // in the response; no match means nothing happens.
                    if (it.mForegroundElementID != null) {
                        var triple = mOnStageStudentViewList.find { student ->
                            student.third == it.mForegroundElementID
                        }

                        triple?.let { studentCard ->
                            studentCard.second.offset(it.mOffsetMoveX, it.mOffsetMoveY)

                            var isAdjust = false
                            var resultTop = studentCard.second.top
                            var resultLeft = studentCard.second.left
                            if (resultTop < 0) {
                                resultTop = 0
                                isAdjust = true
                            }
                            if (resultLeft < 0) {
                                resultLeft = 0
                                isAdjust = true
                            }
                            val maxWidth = mUpStateContainerLayout!!.width - studentCard.first.width
                            val maxHeight = mUpStateContainerLayout!!.height - studentCard.first.height
                            if (resultLeft > maxWidth) {
                                resultLeft = maxWidth
                                isAdjust = true
                            }
                            if (resultTop > maxHeight) {
                                resultTop = maxHeight
                                isAdjust = true
                            }
                            val params = studentCard.first.layoutParams
                            if (params is ViewGroup.MarginLayoutParams) {
                                val mp: ViewGroup.MarginLayoutParams = params
                                mp.leftMargin = resultLeft
                                mp.topMargin = resultTop
                                studentCard.first.layoutParams = params
                            }

                            if (isAdjust) {
                                // StudentStageRunnable copies the laid-out bounds back into this
                                // entry's rect.
                                studentCard.first.post(StudentStageRunnable(studentCard))
                            }
                        }
                    }
                }
                6 -> { //  点击学生视图
                    if (it.mForegroundElementID != null) {
                        var triple = mOnStageStudentViewList.find { student ->
                            student.third == it.mForegroundElementID
                        }

                        triple?.let { studentCard ->
                            mDataSource.onClickStudentIcon(studentCard.first, studentCard.first.mUserID)
                        }
                    }

                }
                7 -> { //  点击老师自己视图外摄像头切换按钮
                    mOnStageTeacherView?.let {
                        mDataSource.onClickRotateTeacherCameraIcon(it)
                    }
                }


                8 -> { //  画外图形-移动元素
                    if (it.mForegroundElementID != null) {
                        // Drag deltas are screen pixels, so they are divided by the zoom to get
                        // canvas units: 100 px at zoom 2 moves the block 50. The Y passed is
                        // relative to the current top, and insertOrUpdateForegroundBlock clamps
                        // the block inside the visible area.
                        val foundElement = findRightForegroundElement(it.mForegroundElementID!!)

                        //  更新可见区域内容
                        foundElement?.let { its ->
                            insertOrUpdateForegroundBlock((its.mTopLeftX + it.mOffsetMoveX / mZoomScale).toInt(),
                                (its.mTopLeftY - mTopOffset + it.mOffsetMoveY / mZoomScale).toInt(),
                                mTopOffset,
                                its.mWidth,
                                its.mHeight,
                                mVisibleSize.width,
                                mVisibleSize.height,
                                its.mImageID,
                                its.mTag,
                                false)
                        }
                    }
                }
                9 -> { //  画外图形-缩放元素
                    if (it.mForegroundElementID != null) {
                        // A resize is applied only while both new sides stay above a tenth of the
                        // visible area; with a canvas width of 1000 the new width must exceed 100.
                        val foundElement = findRightForegroundElement(it?.mForegroundElementID!!)

                        //  小于最小值的尺寸不执行
                        foundElement?.let { its ->
                            if (((its.mWidth + it.mOffsetMoveX / mZoomScale).toInt() > (mVisibleSize.width / 10)) &&
                                ((its.mHeight + it.mOffsetMoveY / mZoomScale).toInt() > (mVisibleSize.height / 10))) {
                                //  更新可见区域内容
                                insertOrUpdateForegroundBlock(
                                    its.mTopLeftX, (its.mTopLeftY - mTopOffset),  mTopOffset,
                                    (its.mWidth + it.mOffsetMoveX / mZoomScale).toInt(),
                                    (its.mHeight + it.mOffsetMoveY / mZoomScale).toInt(),
                                    mVisibleSize.width, mVisibleSize.height,  its.mImageID, its.mTag,  false)
                            }
                        }
                    }
                }
                10 -> { //  从画廊添加元素
                    if (it.mForegroundElementID != null) {
                        // X is set to three visible widths, outside the canvas, and
                        // isExitForeground skips the clamp so the block stays there.
                        val foundElement = findRightForegroundElement(it?.mForegroundElementID!!)

                        //  更新可见区域内容
                        foundElement?.let { its ->
                            insertOrUpdateForegroundBlock(
                                (mVisibleSize.width * 3).toInt(),
                                (its.mTopLeftY - mTopOffset + it.mOffsetMoveY / mZoomScale).toInt(),
                                mTopOffset,
                                its.mWidth,
                                its.mHeight,
                                mVisibleSize.width,
                                mVisibleSize.height,
                                its.mImageID,
                                its.mTag,
                                true)
                        }
                    }
                }
                11 -> {  //  点击了视频卡片
                    Logger.d("[LiveClass] [DrawingView] [TouchEvent] CLICK_VIDEO_CARD")
                    getVideoCard()?.apply {
                        this.touchVideoPlayer()
                    }

                }
                14 -> {  //  删除了视频卡片
                    mTemporalLayout.removeVideoCard()
                }
                18 -> {
                    getVideoCard()?.apply {
                        this.togglePlayList()
                    }
                }
                21 -> {
                    getVideoCard()?.apply {
                        this.recordPlaybackProgress(it.mOffsetMoveX)
                    }
                }
                22 -> {
                    getVideoCard()?.apply {
                        this.adjustPlaybackProgress()
                    }
                }
                13 -> {  //  点击了视频卡片暂停按钮
                    Logger.d("[LiveClass] [DrawingView] [TouchEvent] CLICK_VIDEO_CARD_PLAY")
                    getVideoCard()?.apply {
                        // Toggles between pause and resume on the same card.
                        if (this.isPlaying()) {
                            getVideoCard()?.apply {
                                this.pausePlayer()
                            }
                        } else {
                            getVideoCard()?.apply {
                                this.resumePlayer()
                            }
                        }
                    }
                }
                12, 20 -> {  //  移动了视频卡片
                    getVideoCard()?.apply {
                        // Cases 12 and 20 both move the card through the temporal layout by the
                        // raw drag deltas.
                        mTemporalLayout.moveVideoCard(it.mOffsetMoveX, it.mOffsetMoveY)
                    }

                }
                16 -> {  //  缩小视频卡片
                    Logger.d("[LiveClass] [DrawingView] [TouchEvent] MINIMIZE_VIDEO_CARD")
                    getVideoCard()?.apply {
                        this.minimize(mNeedVisibleSize.width, mNeedVisibleSize.height)
                    }
                }
                17 -> {  //  放大视频卡片
                    Logger.d("[LiveClass] [DrawingView] [TouchEvent] MAXIMIZE_VIDEO_CARD")
                    getVideoCard()?.apply {
                        // Toggles: a full-screen card is normalised, otherwise it is maximised to
                        // the on-screen size.
                        if (this.videoPlayerIsFullScreen()) {
                            this.normalization()
                        } else {
                            this.maximize(mNeedVisibleSize.width, mNeedVisibleSize.height)
                        }
                    }

                }
                19 -> {  //  更改视频卡片大小
                    getVideoCard()?.apply {
                        // The resize is skipped when the card would grow past the on-screen size
                        // in either direction.
                        if ((this.width + it.mOffsetMoveX <= mNeedVisibleSize.width) &&
                            (this.height + it.mOffsetMoveY <= mNeedVisibleSize.height)) {
                            this.resizeWithMove(it.mOffsetMoveX, it.mOffsetMoveY, mNeedVisibleSize.width, mNeedVisibleSize.height)
                        }
                    }

                }
                23 -> {
                    getVideoCard()?.apply {
                        this.scrollRecyclerView(it.mOffsetMoveY)
                    }
                }
                24 -> {
                    getVideoCard()?.apply {
                        this.onClickPlayListItem(it.mTouchPointX, it.mTouchPointY)
                    }
                }
            }
        }
    }

    /**
     * Posted to a student view after a clamped move; it copies the view's laid-out bounds into the
     * Rect of its list entry, which the list holds too, so later hit tests and grid exit use the
     * real position.
     */
    inner class StudentStageRunnable : Runnable {

        private var mStudentStageValue : Triple<SCSingleUserLayout, Rect, Long>? = null

        constructor(value : Triple<SCSingleUserLayout, Rect, Long>?) : super() {
            mStudentStageValue = value
        }

        override fun run() {
            mStudentStageValue!!.second.left = mStudentStageValue!!.first.left
            mStudentStageValue!!.second.right = mStudentStageValue!!.first.right
            mStudentStageValue!!.second.top = mStudentStageValue!!.first.top
            mStudentStageValue!!.second.bottom = mStudentStageValue!!.first.bottom
        }
    }

    /**
     * Brings a full-screen video card back to normal size after the board is resized.
     */
    private fun adjustVideoCardView(viewSize: Size) {

        getVideoCard()?.let {
            if (it.videoPlayerIsFullScreen() ) {
                it.normalization()
            }
        }

    }

    /**
     * Keeps every stage view at its size but pulls it back inside the new bounds from the right
     * and bottom, never to a negative margin, then rewrites the stored rect from the new margins.
     * For a height of 600 and a view at top 500 that is 200 tall, the top becomes 400.
     */
    private fun adjustOnstageUserVideoView(size: Size) {

        // Relies on the teacher rect being set whenever the teacher view is, as
        // relocateTeacherView does.
        mOnStageTeacherView?.let {

            val width  = (mOnStageTeacherRect!!.width())
            val height = (mOnStageTeacherRect!!.height())


            val layoutParamsExist = RelativeLayout.LayoutParams(width, height)
            layoutParamsExist.topMargin  = mOnStageTeacherRect!!.top
            layoutParamsExist.leftMargin = mOnStageTeacherRect!!.left

            if (mOnStageTeacherRect!!.bottom > size.height ) {
                layoutParamsExist.topMargin = max(size.height - mOnStageTeacherRect!!.height(), 0)
            }

            if (mOnStageTeacherRect!!.right > size.width ) {
                layoutParamsExist.leftMargin = max(size.width - mOnStageTeacherRect!!.width(), 0)
            }

            it.layoutParams = layoutParamsExist
            mOnStageTeacherRect = Rect(
                    layoutParamsExist.leftMargin,
                    layoutParamsExist.topMargin,
                    layoutParamsExist.leftMargin + layoutParamsExist.width,
                    layoutParamsExist.topMargin + layoutParamsExist.height)

            // The rotate area follows the clamped teacher rect.
            mOnStageTeacherViewRotateCameraRect = Rect(
                    mOnStageTeacherRect!!.right - 72,
                    mOnStageTeacherRect!!.bottom - 60,
                    mOnStageTeacherRect!!.right,
                    mOnStageTeacherRect!!.bottom)
       }

        for(userIDAndView in mOnStageStudentViewList) {

            val width  = (userIDAndView.second.width())
            val height = (userIDAndView.second.height())


            val layoutParamsExist = RelativeLayout.LayoutParams(width, height)
            layoutParamsExist.topMargin  = userIDAndView.second.top
            layoutParamsExist.leftMargin = userIDAndView.second.left

            if (userIDAndView.second.top + userIDAndView.second.height() > size.height ) {
                layoutParamsExist.topMargin = max(size.height - userIDAndView.second.height(), 0)
            }

            if (userIDAndView.second.left + userIDAndView.second.width() > size.width ) {
                layoutParamsExist.leftMargin = max(size.width - userIDAndView.second.width(), 0)
            }

            userIDAndView.first.layoutParams = layoutParamsExist

            userIDAndView.second.left   = layoutParamsExist.leftMargin
            userIDAndView.second.top    = layoutParamsExist.topMargin
            userIDAndView.second.right  = layoutParamsExist.leftMargin + layoutParamsExist.width
            userIDAndView.second.bottom = layoutParamsExist.topMargin + layoutParamsExist.height

        }
    }

    /**
     * Puts the teacher view on or off the stage. Going on does nothing if a teacher view is
     * already present; with four students the oldest steps down first, and the view is centred on
     * the visible area. Afterwards the group buttons are refreshed and grid mode is either laid
     * out again or left.
     */
    fun relocateTeacherView(toHere: Boolean, teacherView: SCSingleUserLayout? = null) {


        if (toHere) {

            if (mOnStageTeacherView == null &&  teacherView != null) {
                if (mOnStageStudentViewList.size == 4) {
                    mOnStageStudentViewList.first().first.downStageSelf()
                }

                val width      = SCDrawingDefines.mOnStageVideoViewWidth
                val height     = SCDrawingDefines.mOnStageVideoViewHeight
                mOnStageTeacherView = teacherView
                mOnStageTeacherView?.tag = 90002

                val layoutParams = RelativeLayout.LayoutParams(width, height)
                // For a visible area of 1000 by 600 and a width of 200, the view sits at left 400
                // and top 200; both offsets use the width.
                layoutParams.topMargin  = (mVisibleSize.height/2) - (width/2)
                layoutParams.leftMargin = (mVisibleSize.width/2)  - (width/2)
                mOnStageTeacherView!!.layoutParams = layoutParams

                mUpStateContainerLayout.addView(mOnStageTeacherView!!)
                mOnStageTeacherView?.setInterceptTouchEvent(false)

                mOnStageTeacherRect = Rect(
                        mVisibleSize.width/2 - (width /2),
                        mVisibleSize.height/2 - (width /2),
                        mVisibleSize.width/2 + (width /2),
                        mVisibleSize.height/2 + (width /2))

                // Camera-switch area of 36 by 30 dp at the bottom-right of the teacher rect.
                mOnStageTeacherViewRotateCameraRect = Rect(
                        mOnStageTeacherRect!!.right -  DisplayUtils.dp2px(DalvaTorApplication.appContext,36f),
                        mOnStageTeacherRect!!.bottom - DisplayUtils.dp2px(DalvaTorApplication.appContext,30f),
                        mOnStageTeacherRect!!.right,
                        mOnStageTeacherRect!!.bottom)

            }

        } else {
            // Hands touch interception back to the view and clears all three teacher fields
            // together.
            if (mOnStageTeacherView != null) {
                mUpStateContainerLayout.removeView(mOnStageTeacherView!!)
                mOnStageTeacherView?.setInterceptTouchEvent(true)
                mOnStageTeacherView= null
                mOnStageTeacherRect = null
                mOnStageTeacherViewRotateCameraRect = null
            }
        }

        // The 100 ms delay lets the container add and measure the new view before the grid reads
        // sizes; with one or no participant grid mode is ended.
        if (updateOnStageControl()) {
            if ( mAllUpStudentBt.isSelected ) {

                Handler(Looper.getMainLooper()).postDelayed({
                    updateOnStageGrid()
                }, 100)
            }
        } else {
            exitAllStageUserFullScreen()
        }
    }

    /**
     * Shows both group buttons and returns true only when more than one participant, teacher
     * included, is on stage.
     */
    private fun updateOnStageControl() : Boolean {

        val onStageTeacherCount = if (mOnStageTeacherView == null) 0 else 1
        val onStageCount        = mOnStageStudentViewList.size + onStageTeacherCount

        if (onStageCount > 1) {
            mAllUpStudentBt.beVisible()
            mAllDownStudentBt.beVisible()
            return true
        } else {
            mAllUpStudentBt.beGone()
            mAllDownStudentBt.beGone()
            return false
        }
    }

    /**
     * Puts a student view on or off the stage. The oldest student steps down when four students,
     * or three plus the teacher, are present; a user already in the list is not added again. The
     * first student goes 200 px right of centre, later ones a quarter of the previous view's width
     * away from it diagonally, toward the side with more room.
     */
    fun relocateStudentView(userID: Long, toHere:Boolean, studentView: SCSingleUserLayout? = null) {

        if (toHere) {

            val currentStageCount = if (mOnStageTeacherView == null) mOnStageStudentViewList.size else mOnStageStudentViewList.size + 1

            if ( mOnStageStudentViewList.size == 4 ||  currentStageCount == 4) {
                mOnStageStudentViewList.first().first.downStageSelf()
            }


            val userIDAndView = mOnStageStudentViewList.firstOrNull { it.third == userID }

            if (userIDAndView == null &&  studentView != null) {
                val width      = SCDrawingDefines.mOnStageVideoViewWidth
                val height     = SCDrawingDefines.mOnStageVideoViewHeight

                studentView.tag = 90002

                val layoutParams = RelativeLayout.LayoutParams(width, height)
                val viewRect  : Rect

                if (mOnStageStudentViewList.size == 0) {
                    layoutParams.topMargin  = (mVisibleSize.height/2) - (width/2)
                    layoutParams.leftMargin = (mVisibleSize.width/2)  - (width/2) + 200

                    viewRect = Rect(
                            mVisibleSize.width/2  - (width /2) + 200,
                            mVisibleSize.height/2 - (width /2),
                            mVisibleSize.width/2  + (width /2) + 200,
                            mVisibleSize.height/2 + (width /2))
                } else {
                    val lastnUserIDAndActivity = mOnStageStudentViewList.last()

                    val parentView = lastnUserIDAndActivity.first.parent as View
                    val rect               = lastnUserIDAndActivity.second

                    // Offset from the last view by a quarter of its width, toward the side with more room
                    val dx     = lastnUserIDAndActivity.first.width / 4
                    viewRect   = Rect()

                    // Compares the space left of the last view with the space right of it: in a
                    // parent 1000 wide, a rect from 100 to 300 has 100 on the left and 700 on the
                    // right, so the new view moves right by dx.
                    if (rect.left >= parentView.width - rect.right) {
                        layoutParams.leftMargin = ((lastnUserIDAndActivity.first.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) - dx
                        viewRect.left           = rect.left - dx
                        viewRect.right          = rect.right - dx

                    } else {
                        layoutParams.leftMargin = ((lastnUserIDAndActivity.first.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) + dx
                        viewRect.left   = rect.left + dx
                        viewRect.right  = rect.right + dx

                    }

                    // The same choice vertically, reusing the horizontal step dx.
                    if (rect.top >= parentView.height - rect.bottom) {
                        layoutParams.topMargin = ((lastnUserIDAndActivity.first.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) - dx
                        viewRect.top    = rect.top - dx
                        viewRect.bottom = rect.bottom - dx
                    } else {
                        layoutParams.topMargin = ((lastnUserIDAndActivity.first.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + dx
                        viewRect.top    = rect.top + dx
                        viewRect.bottom = rect.bottom + dx
                    }
                }


                studentView.layoutParams = layoutParams
                mUpStateContainerLayout.addView(studentView)
                studentView.setInterceptTouchEvent(false)
                studentView.setUserNameShowLocation(true)

                mOnStageStudentViewList.add(Triple(studentView, viewRect, userID))
            }

        } else {
            // Resets the view's menus and name position, removes it from the container and the
            // list, and gives touch interception back to it.
            val userIDAndView = mOnStageStudentViewList.firstOrNull { it.third == userID }
            if (userIDAndView != null) {
                userIDAndView.first.isShowBottomMenuLayout (false)
                userIDAndView.first.isShowExitFullScreenView   (false)
                userIDAndView.first.setUserNameShowLocation    (false)

                mUpStateContainerLayout.removeView(userIDAndView.first)
                userIDAndView.first.setInterceptTouchEvent(true)
                mOnStageStudentViewList.remove(userIDAndView)
            }
        }

        if (updateOnStageControl()) {
            if ( mAllUpStudentBt.isSelected ) {
                Handler(Looper.getMainLooper()).postDelayed({ updateOnStageGrid() }, 100)
            }
        } else {
            exitAllStageUserFullScreen()
        }

    }

    // This part of the drawing manager handles the on-stage teacher and student views, the
    // drawing shade with its waiting timer, and the clipping and upload of drawn images.

    fun adjustOnStageStudentView( userID :Long, isFullScreen:Boolean){
        // Switches one student view between filling the container and its default slot 200 px
        // right of centre. Full screen intercepts touches and leaves the stored rect unchanged;
        // the default slot rewrites the rect to match.
        val layouts = mOnStageStudentViewList.firstOrNull {
            it.third == userID
        }
        if (layouts != null){
            if (isFullScreen){
                val width = mUpStateContainerLayout.width
                val height = mUpStateContainerLayout.height
                val layoutParams = RelativeLayout.LayoutParams(
                    width, height)
                layoutParams.topMargin = 0
                layoutParams.leftMargin = 0
                layouts.first.layoutParams = layoutParams
                layouts.first.setInterceptTouchEvent(true)
            }else{
                val videoWidth = SCDrawingDefines.mOnStageVideoViewWidth
                val videoHeight = SCDrawingDefines.mOnStageVideoViewHeight
                val layoutParams = RelativeLayout.LayoutParams(
                   videoWidth, videoHeight)
                layoutParams.topMargin = mVisibleSize.height / 2 - videoWidth/2
                layoutParams.leftMargin = mVisibleSize.width/2 - videoWidth/2 + 200
                layouts.first.layoutParams = layoutParams
                layouts.first.setInterceptTouchEvent(false)
                layouts.second.left = mVisibleSize.width/2 - videoWidth/2 + 200
                layouts.second.top = mVisibleSize.height/2 - videoWidth/2
                layouts.second.right = mVisibleSize.width/2 + videoWidth/2 + 200
                layouts.second.bottom = mVisibleSize.height/2 + videoWidth/2
            }
        }
    }

    /**
     * Strict comparisons, so a point on the rect's edge counts as outside; the result is false
     * whenever the teacher is off stage.
     */
    fun isInTeacherView(x :Int,y :Int):Boolean{
        if (mOnStageTeacherView != null){
            mOnStageTeacherRect?.let {
                if (x > it.left && y > it.top && x < it.right && y < it.bottom){
                    return true
                }
            }

        }
        return false
    }
    /**
     * Rect.contains includes the left and top edges and excludes the right and bottom ones.
     */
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
        // mTopOffset is in canvas units; multiplying by the width ratio and the zoom gives scroll
        // pixels, so 200 with widths 1500 and 1000 at zoom 2 gives 600, passed beside
        // mZoomedOffsetX for the hit test.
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
        // Same conversion as getForegroundElementIDForExitable, for the expand handle.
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
        // Same conversion again, for a point inside a block.
        return mForegroundImageLayout.elementIDInsideDrawingBlock(
            x,
            y,
            mZoomedOffsetX,
            (mTopOffset * widthRedundantFactor * mZoomScale).toInt()
        )
    }

    /**
     * Checks the newest entries first, matching the later-added views that are drawn above earlier
     * ones in the container; returns the view's user ID, or null.
     */
    fun getInStudentId(x :Int,y :Int):Long?{
        mOnStageStudentViewList.asReversed().forEach {
            if (x > it.second.left && y > it.second.top && x < it.second.right && y < it.second.bottom){
                return it.first.mUserID
            }
        }
        return null
    }

    fun changeShapeSupplementViews(
        arrayOfVertices: ArrayList<SCVertex>,
        boundingRect: Rect,
        rotationImageCenter: SCPointWF,
        rotationImageCenterBeforeMove: SCPointWF,
        showRotationImages: Boolean,
        showExpansionImage: Boolean,
        showCuttingButtons: Boolean,
        removeViews: Boolean,
        fillColorLayout: SCShapeFillColorLayout? = null
    ) {
        // Shows the shade with a hole at the shape's bounding rect, or hides it when removing; the
        // fill colour layout is added to the stage container at most once, and the temporal layout
        // draws the handles.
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
        eraserWidth: SCBrushWidthType?,
        pointerColor: SCBrushColor?,
        highlighterWidth: SCBrushWidthType?,
        highlighterColor: SCBrushColor?,
        position: SCPointW?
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

    fun getBlackboard(): SCBlackboardView? {
        return mTemporalLayout.getBlackboard()
    }

    fun getVideoCard(): SCVideoCardPlayContainer? {
        return mTemporalLayout.getVideoCard()
    }

    fun clipImageInRect(rect: Rect): Bitmap? {
        return mDataSource.clipImageFromDrawingLayout(rect)
    }

    /**
     * Uploads a clipped bitmap with its rect, or an image file placed below all existing content.
     * The image is saved locally, the crop state the upload callbacks need is recorded, a waiting
     * time is chosen by file size, the upload starts and, outside recorded courses, a shade with
     * that timeout blocks drawing. Returns early when there is no image, decoding fails or the
     * file cannot be written.
     */
    fun sendContentToRemote(
        clippedImage: Bitmap?,
        clippedRect: Rect?,
        imageFilePath: String?,
        imageFormat: Int,
        waitingCode: Int,
        postImageInBack: Boolean,
        imageConvert: Int
    ) {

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
            // byteCount is the decoded pixel memory, so a 1000 by 1000 ARGB_8888 bitmap counts
            // 4,000,000 and is decoded again from a compressed copy.
            if (clippedImage.byteCount> 1000000){
                clippedImage = BitmapFactory.decodeFile(ImageCompressorUtil.lowCompress(imageFilePath,DalvaTorApplication.instance))
            }

            // Scales the image to the canvas width and places it from the lowest drawn point down:
            // a 2000 by 1000 image on a canvas 1000 wide gets a rect 500 tall starting at
            // getMaxDrawingYOffset(). The width check keeps the division away from zero.
            if (clippedImage != null  && clippedImage.width > 1) {
                val height =
                    (clippedImage.height * mVisibleSize.width / clippedImage.width)
                clippedRect = Rect(
                    0,
                    getMaxDrawingYOffset(),
                    mVisibleSize.width,
                    getMaxDrawingYOffset() + height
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
        // These fields carry the upload over to binaryFileUploadSuccess or
        // binaryFileUploadFailure; a second upload started before the first returns overwrites
        // them.
        mCroppedImageFilePath = file!!.absolutePath
        mCroppedImageRect = clippedRect
        mCroppedImageFormat = imageFormat
        mPostImageInBack = postImageInBack
        // For example a 500,000-byte file waits 8000 ms; a file posted in the background waits
        // half of that, 4000 ms.
        if (file.length() > 800000) {
            mCroppedImageWaitingTime = 10000L
        } else if (file.length() > 400000) {
            mCroppedImageWaitingTime = 8000L
        } else if (file.length() > 200000) {
            mCroppedImageWaitingTime = 6000L
        } else {
            mCroppedImageWaitingTime = 4000L
        }
        if (imageFilePath != null && postImageInBack) {
            mCroppedImageWaitingTime /= 2
        }
        mDataSource.uploadImageFile(file, imageFormat, imageConvert)
        if (!SCDataModelBean.isRecordCourse()) {
            enableDrawingShade(
                true,
                waitingCode,
                "正在传输给学生.",
                mCroppedImageWaitingTime
            ) // 设置最长等待时间
        }
    }

    /**
     * Runs when a shade times out while still visible; the paste wait (code 1) falls back to a
     * free-draw shape with a new ID, other codes do nothing.
     */
    private fun shadeTimerExpired(waitingCode: Int) {
        when (waitingCode) {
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

    /**
     * Shows a full-board shade with a countdown and disables drawing touch, then after the wait
     * re-enables touch unless another wait has taken over. A request while the shade is already
     * visible is ignored.
     */
    fun enableDrawingShade(
        enabled: Boolean,
        waitingCode: Int,
        waitingMessage: String,
        maxWaitingMilliSeconds: Long = 3000
    ) {
        if (enabled && mTemporalShade.visibility == View.VISIBLE) {
            return
        }
        if (enabled) {
            mCurrWaitingCode = waitingCode
            // Caps the wait at 10 s: 12000 becomes 10000, the label shows 10, and the timer fires
            // after 10100 ms.
            var realMaxWanitingTime: Long = if (maxWaitingMilliSeconds > 10000) 10000 else maxWaitingMilliSeconds
            var rect = Rect(0, 0, 0, 0)
            mTemporalShade.redrawTransparentHole(
                rect, waitingMessage,
                (realMaxWanitingTime / 1000).toInt()
            )
            mTemporalShade.visibility = View.VISIBLE
            mDataSource.enableDrawingTouch(false, "")
            Handler(Looper.getMainLooper()).postDelayed(
                object : Runnable {
                    override fun run() {
                        // processBinaryFileUploadedImmediate and newer shades change
                        // mCurrWaitingCode, so a timer from an earlier wait finds a different code
                        // and leaves the shade alone.
                        if (mCurrWaitingCode == waitingCode) {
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

    /**
     * Replaces the current shape. A generic shape still loading blocks the change. The old shape
     * is finalised first, and an unknown type falls back to free draw with the given description.
     * Shape and cutting types may first revoke students' writing; in that case a 2000 ms shade is
     * shown and initGraph is delayed by 2000 ms, otherwise initGraph runs at once.
     */
    fun changeShape(shapeType: Int, shapeDescription: SCShapeDescription) {

        if (mShape is SCShapeGeneric && !(mShape as SCShapeGeneric).mIsInit) {
            //正在加载图形，过怎么点都无效
            return
        }
        mShape.postprocessingGraph(this)
        val tempShape : SCShapeAbstract? = SCShapeAbstract.buildShape(shapeType, shapeDescription)
        if (tempShape == null) {
            // Keeps the caller's description so the IDs it carries survive the fallback.
            mShape = SCShapeFreeDraw()
            mShape.mShapeDescription = shapeDescription
        } else {
            mShape = tempShape
        }
        if (mShape is SCShapeFreeDraw) {
            mDataSource.restoreWritingRight()
        }
        if (mShape !is SCShapeFreeDraw) {
            // Logs event 3001 with the requested type code for any shape that is not free draw.
            SCEventFeedBackModel.eventTeacher(
                3001,
                hashMapOf("code" to shapeType.toString())
            )
        }
        if (mShape.mShapeType in 2000 .. 2518 || mShape.mShapeType == 2200 || mShape.mShapeType == 2406 || (mShape.mShapeType in 1000 .. 1016) || (mShape.mShapeType in 2200 .. 2013) || (5000 .. 5020).contains(mShape.mShapeType)) {
            //一旦切换到图形，则自动切换画笔为直线
            if (mShape is SCShapeGeneric) {
                (mShape as SCShapeGeneric).mShapeOption = SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL)
            }
            //检查该图形是否支持填充
            if (mShape is SCShapeGeneric) {
                (mShape as SCShapeGeneric).checkCanFillColor(this.mTemporalLayout.context, this)
            }
            //只要切换到图形，则需要老师把网络画笔暂时收回
            if (this.mDataSource.saveAndRevokeWriting(2)) {
                this.enableDrawingShade(true, 3, "暂时收回学生写板书的权限", 2000)
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        this.mShape.initGraph(this)
                    }, 2000
                )
            } else {
                this.mShape.initGraph(this)
            }
        } else if ((mShape.mShapeType in SCShapeAbstract.kShapeCuttingBoxToTop .. SCShapeAbstract.kShapeFloatingImage)) {
            //一旦切换到瞬态写板
            val revokeCode = if (mShape.mShapeType == SCShapeAbstract.kShapeCuttingBoxToTop) {
                3
            } else if (mShape.mShapeType == SCShapeAbstract.kShapeCuttingBoxPaste || mShape.mShapeType == SCShapeAbstract.kShapeFloatingImage) {
                10
            } else {
                2   //其他情况，一般不会出现
            }
            if (this.mDataSource.saveAndRevokeWriting(revokeCode)) {
                this.enableDrawingShade(true, 3, "暂时收回学生写板书的权限", 2000)
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        this.mShape.initGraph(this)
                    }, 2000
                )
            } else {
                this.mShape.initGraph(this)
            }
        } else {
            this.mShape.initGraph(this)
        }
    }

    /**
     * Steps to the previous snapshot and queues a restore to its instruction index, relayed to
     * peers; does nothing at the oldest snapshot.
     */
    fun moveBack() {
        val savedImage:SCSavedImage = this.mSaveRestoreManager.moveToPreviousSavedImage() ?: return
        this.queueRestoreImageInstruction(this.mMaterialID, this.mPageNum, savedImage.mInstructionIndex, true, LoginManager.getUserId().toLong())
        this.recalculateBackForward()
    }

    /**
     * Same as moveBack, toward newer snapshots.
     */
    fun moveForward() {
        val savedImage:SCSavedImage = this.mSaveRestoreManager.moveToNextSavedImage() ?: return
        this.queueRestoreImageInstruction(this.mMaterialID, this.mPageNum, savedImage.mInstructionIndex, true, LoginManager.getUserId().toLong())
        this.recalculateBackForward()
    }

    /**
     * Back is enabled unless the current snapshot is the first, forward unless it is the last;
     * with no snapshot both are off.
     */
    private fun recalculateBackForward() {
        val currentImage: SCSavedImage? = this.mSaveRestoreManager.getCurrentSavedImage()
        if (currentImage == null) {
            this.mDataSource.changeBackForwardButtons(false, false)
        } else {
            this.mDataSource.changeBackForwardButtons(!(currentImage.mIsFirstImage), !(currentImage.mIsLastImage))
        }
    }

    /**
     * Commits every uncommitted path except the one with the given ID, which is put back
     * afterwards so it can keep growing. Only the first path with that ID is kept aside, and with
     * nothing else pending no save runs.
     */
    fun savePathsOtherThan(exceptionPathID: Long) {
        var exceptionPath:SCPath? = null

        for (path in mArrayOfPathsNotYetCommitted) {
            if (path.pathId == exceptionPathID) {
                this.mArrayOfPathsNotYetCommitted.remove(path)
                exceptionPath = path
                break
            }
        }

        if (mArrayOfPathsNotYetCommitted.size > 0) {
            val save:SCDrawingActionSave = SCDrawingActionSave()
            save.mMaterialID = this.mMaterialID
            save.mPageNum = this.mPageNum
            // Path ID 0 makes internalDrawSave commit the whole list.
            save.mDrawPathID = 0
            save.mOriginatorUserID = LoginManager.getUserId().toLong()
            internalDrawSave(save, false)
        }
        mArrayOfPathsNotYetCommitted.clear()
        exceptionPath?.let { this.mArrayOfPathsNotYetCommitted.add(it) }
    }

    /**
     * Queues a restore to the current snapshot's instruction index, or to -1 when there is none.
     */
    fun restoreToLastSaved(sendData: Boolean) {
        var lastInstructionIndex: Int = -1
        if (mSaveRestoreManager.getCurrentSavedImage() != null) {
            lastInstructionIndex = mSaveRestoreManager.getCurrentSavedImage()!!.mInstructionIndex
       }

        queueRestoreImageInstruction(
            this.mMaterialID,
            this.mPageNum,
            lastInstructionIndex,
            sendData,
            LoginManager.getUserId().toLong()
        )
    }


    /**
     * Called when a resource finishes downloading. A pre-send task waiting for this URL is sent to
     * peers and dropped, and the URL becomes the background: a PPT video task pairs its parent
     * image with the video, an image task with extra files uses its first extra file's video, and
     * other tasks show the image alone. Without a matching task nothing is set up.
     */
    fun binaryFileDownloaded(fileUrl: String) {
        val peerTask = this.mHashPeerSendTasks[fileUrl]
        if (peerTask != null) {
            this.mDataSource.peerSendingUrl(peerTask.serverUrl, peerTask.imageFormat, peerTask.isForImmediateSend, peerTask.isForceSend)
            this.mHashPeerSendTasks.remove(fileUrl)
        }
        if (peerTask is SCPreSendingPPTVideo) {
            this.mBackImageLayout.setupBackgroundImage(peerTask.parentImageUrl, PPTVideoPlayBean(peerTask.serverUrl, peerTask.timeLine))
        } else if (peerTask is SCPreSendingImage) {


            val imageTask = peerTask
            if (!imageTask.extraFileList.isNullOrEmpty()){
                imageTask.extraFileList!!.first().run {
                    this@SCDrawManager.mBackImageLayout.setupBackgroundImage(fileUrl, PPTVideoPlayBean(this.serverUrl, this.timeLine))
                }
            } else {
                this.mBackImageLayout.setupBackgroundImage(fileUrl)
            }
        } else if (peerTask != null) {
            this.mBackImageLayout.setupBackgroundImage(fileUrl)
        }
    }

    fun  binaryFileDownloadFailed(fileUrl: String) {
        this.mBackImageLayout.binaryDownloadFailed(fileUrl, mDataSource)
    }

    /**
     * The upload succeeded: the local crop is moved into the resource cache under the returned URL
     * and peers get the URL at once. Final processing waits half the waiting time, at least 1000
     * ms, so 6000 becomes 3000 and 1500 becomes 1000; it runs immediately for a background post
     * outside the cutting shapes.
     */
    fun binaryFileUploadSuccess(retFileUrl: String) {
        // A URL shorter than two characters, or no pending crop, ends here without touching the
        // shade.
        if (retFileUrl.length < 2) return
        val currentPath = this.mCroppedImageFilePath ?: return
        FileUtils.copyLocalFileToResourceUrl(currentPath, retFileUrl)
        FileUtils.deleteLocalFile(currentPath)
        mCroppedImageFilePath = null

        //上传成功后通知所有人刷新
        mDataSource.peerSendingUrl(retFileUrl, mCroppedImageFormat, true, false)

        //非瞬态板且在新后台打开时立即处理，否则等待截屏等待时长的一半（至少1秒）
        val delayTime = (mCroppedImageWaitingTime / 2L).run {if (this < 1000L) 1000L else this }
        val realDelayTime =  if (mShape.mShapeType != SCShapeAbstract.kShapeCuttingBoxPaste && mShape.mShapeType != SCShapeAbstract.kShapeCuttingBoxToTop && mPostImageInBack) 0L else delayTime

        Handler(Looper.getMainLooper()).postDelayed(
            {
                processBinaryFileUploadedImmediate(retFileUrl)
            }, realDelayTime
        )
    }

    /**
     * @brief 图片确认回调时更新绘制管理器
     */
    private fun processBinaryFileUploadedImmediate(retFileUrl: String) {
        // Changing the code first keeps the shade timer from calling shadeTimerExpired, then the
        // shade is hidden.
        mCurrWaitingCode = -1
        enableDrawingShade(false, 1, "传送给学生", 5000)

        // Paste turns the uploaded area into a floating image shape at the cropped rect.
        if (mShape.mShapeType == SCShapeAbstract.kShapeCuttingBoxPaste) {        // transfer image
            if (mCroppedImageRect == null) return

            val anID = SCDataModelBean.getNextEntityID(true)
            val anShapeDescription = SCShapeDescription(anID, 0, mCroppedImageRect!!, retFileUrl, 0, 0, 0, 0f, 0f);
            changeShape(SCShapeAbstract.kShapeFloatingImage, anShapeDescription);
            mCroppedImageRect = null;
        } else if (mShape.mShapeType == SCShapeAbstract.kShapeCuttingBoxToTop) {        // cut image
            val name = SCDataModelBean.getTimeStampSince20190501();
            val materialID = mMaterialID;
            val pageNum = mPageNum;
            // Cut-to-top sends coordinates in wire units, four times canvas pixels, with the
            // horizontal zoom offset added: a rect left of 10 at offset 20 gives 120. Source and
            // destination start at the same point, and the shape then returns to free draw.
            val sourceX = (mCroppedImageRect!!.left + mZoomedOffsetX)*4;
            val sourceY = mCroppedImageRect!!.top*4;
            val sourceWidth = (mCroppedImageRect!!.right - mCroppedImageRect!!.left)*4;
            val sourceHeight = (mCroppedImageRect!!.bottom - mCroppedImageRect!!.top)*4;
            val destinationX = (mCroppedImageRect!!.left + mZoomedOffsetX)*4;
            val destinationY = mCroppedImageRect!!.top*4;
            val destinationWidth = (mVisibleSize.width*mZoomScale)*4;
            val destinationHeight = (mVisibleSize.height*mZoomScale)*4;
            val destinationOffsetY = (mTopOffset * mZoomScale)*4;
            val shouldUseExistingSnapshot = true;
            queueDrawingCutImagePortion(
                materialID,
                pageNum,
                sourceX.toInt(),
                sourceY.toInt(),
                sourceWidth.toInt(),
                sourceHeight.toInt(),
                destinationX.toInt(),
                destinationY.toInt(),
                destinationWidth.toInt(),
                destinationHeight.toInt(),
                destinationOffsetY.toInt(),
                shouldUseExistingSnapshot,
                name,
                LoginManager.getUserId().toLong(),
                SCDataModelBean.getNextEntityID(true),
                retFileUrl
            );
            val anID = SCDataModelBean.getNextEntityID(true);
            changeShape(SCShapeAbstract.kShapeFreeDraw, SCShapeDescription(anID));
            mCroppedImageRect = null;
        } else if (mCroppedImageRect != null) {        // draw photo
            if (mPostImageInBack) {
                mDataSource.editTeacherPhoto(retFileUrl, "来自任课教师")
            } else {
                val anID = SCDataModelBean.getNextEntityID(true);
                val userID = LoginManager.getUserId().toLong();
                val sendUserID = LoginManager.getUserId().toLong();

                queueDrawImageInstruction(
                    mMaterialID,
                    mPageNum,
                    retFileUrl,
                    (mVisibleSize.width * mZoomScale * 4.0f).toInt(),
                    (mVisibleSize.height * mZoomScale * 4.0f).toInt(),
                    (mCroppedImageRect!!.right - mCroppedImageRect!!.left) * 4,    // width will be added to the canvas
                    (mCroppedImageRect!!.bottom - mCroppedImageRect!!.top) * 4,
                    0,
                    (mTopOffset * mZoomScale * 4.0f).toInt(),
                    anID,
                    userID,
                    sendUserID,
                    1,
                    0,
                    0,
                    (mCroppedImageRect!!.left + mZoomedOffsetX)*4,
                    (mCroppedImageRect!!.top)*4,
                    SCDataModelBean.getNextEntityID(true),
                    true,
                    ""
                );
            }

            queueSaveImageInstruction(mMaterialID, mPageNum, 0, LoginManager.getUserId().toLong(), );
            val nextID = SCDataModelBean.getNextEntityID(true);
            changeShape(SCShapeAbstract.kShapeFreeDraw, SCShapeDescription(nextID));
            mCroppedImageRect = null;
        }
    }

    /**
     * Shows a warning chosen by mCurrWaitingCode; for area and photo uploads (codes 1 and 2) the
     * board is first restored to the last snapshot without relaying.
     */
    fun binaryFileUploadFailure() {
        when (mCurrWaitingCode) {
            0 -> {
                Logger.d("由于网络问题，小黑板的内容没有传输给学生")
                mDataSource.notificationFromDrawing("由于网络问题，小黑板的内容没有传输给学生。", SCNotificationType.SCNOTIFY_SEVERE_WARNING, 3000)
            }
            1 -> {
                restoreToLastSaved(false)
                Logger.d("由于网络问题，划定区域的内容没有传输给学生")
                mDataSource.notificationFromDrawing("由于网络问题，划定区域的内容没有传输给学生。", SCNotificationType.SCNOTIFY_SEVERE_WARNING, 3000)
            }
            2 -> {
                restoreToLastSaved(false)
                Logger.d("由于网络问题，拍摄/照片的内容没有传输给学生")
                mDataSource.notificationFromDrawing("由于网络问题，拍摄/照片的内容没有传输给学生。", SCNotificationType.SCNOTIFY_SEVERE_WARNING, 3000)
            }
        }

        val strMessage: String?
        if (mCroppedImageFilePath == null) {
            strMessage = null
        } else {
            strMessage = ""
        }
    }

    // Inserts image into background
    fun insertUnderlyImage(anImage: SCHomeworkImage, currentTopOffset: Int, needScrollPage: Boolean = true): Boolean {
        // Appends a student image to the background at the given top. The image is scaled to the
        // canvas width and a name strip of mNameTagHeight pixels is added: canvas 1000, image 2000
        // by 3000 and a 120 px strip give scale 0.5, a strip of 240 image units and a final height
        // of 1620. Returns false with a warning when the image would pass the scroll limit.
        Logger.d("LiveBroadcast: insertUnderlyImage ${anImage.mImageSize.width} ${anImage.mImageSize.height}")
        val name = anImage.mUrlDownloaded
        val visibleWidth = mVisibleSize.width.toFloat()
        val scale = visibleWidth / anImage.mImageSize.width
        val nametagReally = mNameTagHeight/scale//加名字条图片的用白板等比缩小
        val oriImgRealHeight = anImage.mImageSize.height + nametagReally
        //表头和图片/白板等比大
        val finalHeight = (oriImgRealHeight * scale).toFloat()

        var s = maxSingleHeightOfBackgroundImage //白板 or 题目
        s = max(s, mVisibleSize.height)
        val adjustedHeight = finalHeight.toInt()

        // The right side equals yMaxTopOffsetLimit: with a tallest image of 600, 20 screens and
        // zoom 1 it is 11400, so at a top of 11000 any image taller than 400 is rejected.
        if (mTopOffset + adjustedHeight > (s * mMaxNumberOfScreen * mZoomScale - mVisibleSize.height) / mZoomScale) {//上移的高度会超出规定的easel可容纳的最大高度
            mDataSource.notificationFromDrawing(DalvaTorApplication.getAppContext().getStringExt(R.string.live_down_page_tip), SCNotificationType.SCNOTIFY_SEVERE_WARNING, 2000);
            return false;
        }
        val userID = anImage.mUserID;
        val sendUserID = LoginManager.getUserId().toLong();
        queueDrawImageInstruction(
            mMaterialID,
            mPageNum,
            name,
            mVisibleSize.width,
            mVisibleSize.height,
            mVisibleSize.width,    // width will be added to the canvas
            adjustedHeight,    // use scaled value
            (nametagReally*scale).toInt(),
            currentTopOffset,
            anImage.mHomeworkID,
            userID,
            sendUserID,
            0,
            0,
            0,
            0,
            0,
            SCDataModelBean.getNextEntityID(true),
            needScrollPage,
            anImage.cutImageTitleText,
            anImage.isLocalFile
        );
        return true;
    }

    /**
     * Queues a foreground block on layer 2 with no URL, keyed by the element ID so that
     * internalDrawImage replaces the earlier copy. Unless the block is leaving the canvas its
     * corner is clamped inside it: drawing width 1000, block 200 and x 900 give 800, and x -50
     * gives 0.
     */
    fun insertOrUpdateForegroundBlock(offsetX: Int, offsetY: Int, topOffset: Int, blockWidth: Int, blockHeight: Int, drawWidth: Int, drawHeight: Int, imageCode: Int, elementID: Long, isExitForeground: Boolean) {
        var adjustedOffsetX: Int
        var adjustedOffsetY: Int
        if (!isExitForeground) {        // 限制挡板在画布范围内
            adjustedOffsetX = max(0, offsetX)
            adjustedOffsetX = min(drawWidth - blockWidth, adjustedOffsetX)
            adjustedOffsetY = max(0, offsetY)
            adjustedOffsetY = min(drawHeight - blockHeight, adjustedOffsetY)
        } else {
            adjustedOffsetX = offsetX
            adjustedOffsetY = offsetY
        }

        val creatorUserID = LoginManager.getUserId().toLong();
        val sendUserID = LoginManager.getUserId().toLong();
        queueDrawImageInstruction(mMaterialID, mPageNum, "NoURL", drawWidth, drawHeight, blockWidth, blockHeight, 0, topOffset, 0, creatorUserID, sendUserID, 2, imageCode, 0, adjustedOffsetX, adjustedOffsetY, elementID, true, "")
    }

    // 画线 toFill为1时颜色透明度改为CC
    fun queueDrawLine(arrayOfPoints: List<SCPointW>, drawWidth: Int, drawHeight: Int, topOffset: Int, totalSum: Int, materialID: Long, pageNum: Int,
                      brushOpt: SCBrushOpt, isStraight: Boolean, sendData: Boolean, pathID: Long, userID: Long, toFill: Int = 0) {
        // Builds a line action for the queue; it stores the result of brushOpt.copy() rather than
        // brushOpt itself, and the point list is a new ArrayList, though the point objects in it
        // are the caller's.
        val aDrawInstruction = SCDrawingActionLine()
        aDrawInstruction.mDrawingWidth = drawWidth
        aDrawInstruction.mDrawingHeight = drawHeight
        aDrawInstruction.mTopOffset = topOffset
        aDrawInstruction.mTotalSum = totalSum
        aDrawInstruction.mMaterialID = materialID
        aDrawInstruction.mPageNum = pageNum
        aDrawInstruction.mBrushOpt = brushOpt.copy()
        aDrawInstruction.mIsStraight = isStraight
        aDrawInstruction.mSendData = sendData
        aDrawInstruction.mDrawPathID = pathID
        aDrawInstruction.mOriginatorUserID = userID
        aDrawInstruction.mToFill = toFill

        aDrawInstruction.mDrawingPoints = ArrayList(arrayOfPoints)
        // Replaces the first two characters of the colour string, so "FF123456" becomes
        // "CC123456"; strings of two characters or fewer are left as they are.
        if (toFill == 1 && aDrawInstruction.mBrushOpt.color.color.length > 2) {
            val subString = aDrawInstruction.mBrushOpt.color.color.subSequence(2, aDrawInstruction.mBrushOpt.color.color.length)
            aDrawInstruction.mBrushOpt.color.color  = "CC$subString"
        }
        enqueueDrawAction(aDrawInstruction)
    }

    // 画圆
    fun queueDrawCircle(center: SCPointW, radius: Int, fillOption: Boolean, startingAngle: Int, endAngle: Int, topOffset: Int, totalSum: Int, materialID: Long, pageNum: Int, drawWidth: Int, drawHeight: Int,
                        brushOpt: SCBrushOpt, sendData: Boolean, pathID: Long, userID: Long, toFill: Boolean = false) {
        // Packs a circle; centre, radius and angles stay in the sender's units and
        // internalDrawCircle converts them.
        val aDrawInstruction = SCDrawActionDrawCircle()
        aDrawInstruction.mCenterX = center.x
        aDrawInstruction.mCenterY = center.y
        aDrawInstruction.mRadius = radius
        aDrawInstruction.mFillOption = fillOption
        aDrawInstruction.mStartingAngle = startingAngle
        aDrawInstruction.mEndAngle = endAngle
        aDrawInstruction.mTopOffset = topOffset
        aDrawInstruction.mTotalSum = totalSum
        aDrawInstruction.mMaterialID = materialID
        aDrawInstruction.mPageNum = pageNum
        aDrawInstruction.mDrawingWidth = drawWidth
        aDrawInstruction.mDrawingHeight = drawHeight
        aDrawInstruction.mBrushOpt = brushOpt.copy()
        aDrawInstruction.mSendData = sendData
        aDrawInstruction.mDrawPathID = pathID
        aDrawInstruction.mOriginatorUserID = userID
        enqueueDrawAction(aDrawInstruction)
    }

    // 保存
    fun queueSaveImageInstruction(materialID: Long, pageNum: Int, pathID: Long, userID: Long) {
        // A path ID of 0 commits all pending paths; any other ID commits that path only.
        val aDrawInstruction = SCDrawingActionSave()
        aDrawInstruction.mMaterialID = materialID
        aDrawInstruction.mPageNum = pageNum
        aDrawInstruction.mDrawPathID = pathID
        aDrawInstruction.mOriginatorUserID = userID
        enqueueDrawAction(aDrawInstruction)
    }

    // 恢复到指定的保存点
    fun queueRestoreImageInstruction(materialID: Long, pageNum: Int, instructionIndex: Int, sendData: Boolean, userID: Long) {
        // internalDrawRestore looks the index up in the snapshot stack and relays the action only
        // when mSendData is true.
        val aDrawInstruction = SCDrawingActionRestore()
        aDrawInstruction.mMaterialID = materialID
        aDrawInstruction.mPageNum = pageNum
        aDrawInstruction.mRestoreToIndex = instructionIndex
        aDrawInstruction.mSendData = sendData
        aDrawInstruction.mOriginatorUserID = userID
        enqueueDrawAction(aDrawInstruction)
    }

    // 翻页，先检查学生是否正在书写
    fun queueTurnPageInstruction(materialID: Long, fromPageNum: Int, toPageNum: Int, userID: Long) {
        // Saves the current page and queues the turn only when the data source runs the callback;
        // the flag stays set until then, so repeated taps produce a single turn.
        if (mIsRevokingStudentWriting) {
            return
        }
        mIsRevokingStudentWriting = true;
        mDataSource.onTurnPageWithCheckStudentIsWriting({
            queueSaveImageInstruction(mMaterialID, mPageNum, 0, LoginManager.getUserId().toLong());

            val aDrawInstruction = SCDrawingActionTurnPage();
            aDrawInstruction.mMaterialID = materialID;
            aDrawInstruction.mPageNum = fromPageNum;
            aDrawInstruction.mToPresentingPageNum = toPageNum;
            aDrawInstruction.mOriginatorUserID = userID;
            enqueueDrawAction(aDrawInstruction);
            mIsRevokingStudentWriting = false
        }, true);
    }


    // 上下移动指令
    fun queueMoveUpDownInstruction(
        materialID: Long, pageNum: Int,
        drawWidth: Int, drawHeight: Int,
        topOffset: Int, totalSum: Int,
        deltaOffsetX: Int, deltaOffsetY: Int,
        isDeltaMode: Boolean, userID: Long
    ) {
        // mIsDeltaMode chooses whether the deltas are added to the current offset or mTopOffset is
        // taken as absolute; see internalDrawUpDown.
        val drawAction = SCDrawingActionMoveUpDown()
        drawAction.mMaterialID = materialID
        drawAction.mPageNum = pageNum
        drawAction.mTopOffset = topOffset
        drawAction.mTotalSum = totalSum
        drawAction.mDeltaOffsetX = deltaOffsetX
        drawAction.mDeltaOffsetY = deltaOffsetY
        drawAction.mIsDeltaMode = isDeltaMode
        drawAction.mDrawingWidth = drawWidth
        drawAction.mDrawingHeight = drawHeight
        drawAction.mOriginatorUserID = userID

        enqueueDrawAction(drawAction)
    }

    // 选择资料并翻页
    fun queueSelectMaterialInstruction(materialID: Long,pageNum: Int,userID: Long) {
        // Queues select-material and then turn-page; each runs in its own post, in that order.
        val drawAction = SCDrawingActionSelectMaterial()
        drawAction.mMaterialID = materialID
        drawAction.mOriginatorUserID=userID
        enqueueDrawAction(drawAction)


        val turnPageAction = SCDrawingActionTurnPage()
        turnPageAction.mMaterialID=materialID
        turnPageAction.mToPresentingPageNum=pageNum
        turnPageAction.mOriginatorUserID=userID
        enqueueDrawAction(turnPageAction)
    }

    fun queueCleanPageInstruction(materialID: Long, pageNum: Int) {
        val drawAction = SCDrawingActionCleanPage()
        drawAction.mMaterialID = materialID
        drawAction.mPageNum = pageNum

        enqueueDrawAction(drawAction)
    }

    // 绘制图片资源
    fun queueDrawImageInstruction(
        materialID: Long, pageNum: Int,
        imageURL: String, drawWidth: Int, drawHeight: Int,
        imageWidth: Int, imageHeight: Int, nameTagHeight: Int, topOffset: Int,
        homeworkID: Long, creatorUserID: Long, sendUserID: Long,
        imageLayerIndex: Int, imageCode: Int,
        radian: Int,
        topLeftX: Int, topLeftY: Int, drawPathID: Long, needScrollPage: Boolean = true, titleText: String?, isLocalFile: Boolean = false
    ) {

        val drawImage = SCDrawActionDrawImage()
        drawImage.mMaterialID = materialID
        drawImage.mPageNum = pageNum
        drawImage.mImageUrlPath = imageURL
        drawImage.mDrawingWidth = drawWidth
        drawImage.mDrawingHeight = drawHeight
        drawImage.mImageWidth = imageWidth
        drawImage.mImageHeight = imageHeight
        drawImage.mNameTagHeight = nameTagHeight
        drawImage.mTopOffset = topOffset
        drawImage.mHomeworkID = homeworkID
        drawImage.mCreatorUserID = creatorUserID
        drawImage.mSenderUserID = sendUserID
        drawImage.mImageLayerIndex = imageLayerIndex
        drawImage.mImageCode = imageCode
        drawImage.mRadian = radian
        drawImage.mTopLeftX = topLeftX
        drawImage.mTopLeftY = topLeftY
        drawImage.mDrawPathID = drawPathID
        drawImage.mNeedScrollPage = needScrollPage
        drawImage.mTitleText = titleText ?: ""
        drawImage.mIsLocalFile = isLocalFile

        enqueueDrawAction(drawImage)
    }

    fun queueDrawingCutImagePortion(
        materialID: Long, pageNum: Int,
        imageX: Int, imageY: Int,
        imageWidth: Int, imageHeight: Int,
        endingImageX: Int, endingImageY: Int,
        drawingWidth: Int, drawingHeight: Int,
        topIndex: Int, isTopUp: Boolean,
        topUpSeqNum: Long, userID: Long,
        drawPathID: Long, imageURL: String
    ) {
        val drawCutImagePortion = SCDrawActionCutImagePortion()
        drawCutImagePortion.mMaterialID = materialID
        drawCutImagePortion.mPageNum = pageNum
        drawCutImagePortion.mImageX = imageX
        drawCutImagePortion.mImageY = imageY
        drawCutImagePortion.mImageWidth = imageWidth
        drawCutImagePortion.mImageHeight = imageHeight
        drawCutImagePortion.mEndingImageX = endingImageX
        drawCutImagePortion.mEndingImageY = endingImageY
        drawCutImagePortion.mDrawingWidth = drawingWidth
        drawCutImagePortion.mDrawingHeight = drawingHeight
        drawCutImagePortion.mTopIndex = topIndex
        drawCutImagePortion.mIsTopUp = isTopUp
        drawCutImagePortion.mTopUpSeqNum = topUpSeqNum
        drawCutImagePortion.mOriginatorUserID = userID
        drawCutImagePortion.mDrawPathID = drawPathID
        drawCutImagePortion.mImageUrl = imageURL

        enqueueDrawAction(drawCutImagePortion)
    }

    // 播放视频
    fun queueDrawingPlayVideoCard(
        materialID: Long, pageNum: Int,
        drawingWidth: Int, drawingHeight: Int,
        topIndex: Int,
        userID: Long,
        drawPathID: Long,
        videoURL: String,
        videoList: List<SCVideoCardItem>,
        baseUrl: String
    ) {

        val drawVideoCard = SCDrawActionVideoCard()
        drawVideoCard.mMaterialID = materialID
        drawVideoCard.mPageNum = pageNum
        drawVideoCard.mDrawingWidth = drawingWidth
        drawVideoCard.mDrawingHeight = drawingHeight
        drawVideoCard.mTopIndex = topIndex
        drawVideoCard.mOriginatorUserID = userID
        drawVideoCard.mDrawPathID = drawPathID
        drawVideoCard.mImageUrl = videoURL
        drawVideoCard.mBaseUrl = baseUrl

        enqueueDrawAction(drawVideoCard)
    }


    // 缩放页面
    fun queuePageZoomInstruction(
        materialID: Long,
        pageNum: Int,
        drawWidth: Int,
        drawHeight: Int,
        zoomScale: Float,
        userID: Long,
        anchorPointX: Int,
        anchorPointY: Int
    ) {
        val drawPageZoom = SCDrawingActionPageZoom()
        drawPageZoom.mMaterialID = materialID
        drawPageZoom.mPageNum = pageNum
        drawPageZoom.mDrawingWidth = drawWidth
        drawPageZoom.mDrawingHeight = drawHeight
        // Example: 1.5 is sent as 1500000; internalZoom divides by 1e6 and treats 1000000 as no
        // change.
        drawPageZoom.mZoomScale = (zoomScale * 1000000).toInt() // 传递放大的倍数 * 1000000
        drawPageZoom.mOriginatorUserID = userID
        drawPageZoom.mAnchorPointX = anchorPointX
        drawPageZoom.mAnchorPointY = anchorPointY

        enqueueDrawAction(drawPageZoom)
    }

    fun enqueueDrawAction(drawAction: SCDrawingAction) {
        // Each action gets its own post and each post runs only the front action, so actions run
        // in FIFO order on the main thread, later than the call even when it comes from the main
        // thread.
        mArrayOfPendingDrawingActions.add(drawAction)

        val handler = Handler(Looper.getMainLooper())
        handler.post { executePendingDrawing() }
    }

    /**
     * 全部action都是有效可画
     * true 全都画
     * false 某一个超出屏幕范围
     */
    fun isDrawingActionAllWithinVisibleArea(drawAction: SCDrawingAction): Boolean {
        // Only line actions are checked: every point is mapped to on-screen visible coordinates,
        // and any point left of 0, past the width or below the height fails. With drawing width
        // 4000, canvas 1000 and zoom 1, point (2000, 800) maps to (500, 200). Other action types
        // always pass.
        if (drawAction is SCDrawingActionLine) {
            val drawActionLine: SCDrawingActionLine = drawAction
            val drawLineRatio: Float = if (drawActionLine.mDrawingWidth > 1) {
                mVisibleSize.width * 1.0f / drawActionLine.mDrawingWidth
            } else {
                1.0f
            }
            for (swc: SCPointW in drawActionLine.mDrawingPoints) {
                val tmpX: Float = (swc.x * drawLineRatio * mZoomScale) - mZoomedOffsetX
                val tmpY: Float = (swc.y * drawLineRatio * mZoomScale)

                if (tmpX < 0 || tmpX > mVisibleSize.width || tmpY > mVisibleSize.height) return false
            }
        }

        return true
    }

    // 每次只执行队首的一条指令
    private fun executePendingDrawing() {
        // Types without a handler are removed from the queue and dropped.
        if (mArrayOfPendingDrawingActions.size > 0) {
            val drawAction = mArrayOfPendingDrawingActions[0]
            mArrayOfPendingDrawingActions.removeAt(0)

            if (drawAction is SCDrawingActionLine) {
                internalDrawLine(drawAction)
            } else if (drawAction is SCDrawActionDrawCircle) {
                internalDrawCircle(drawAction)
            } else if (drawAction is SCDrawingActionSave) {
                internalDrawSave(drawAction, false)
            } else if (drawAction is SCDrawingActionRestore) {
                internalDrawRestore(drawAction)
            } else if (drawAction is SCDrawingActionTurnPage) {
                internalDrawTurnPage(drawAction)
            } else if (drawAction is SCDrawingActionMoveUpDown) {
                internalDrawUpDown(drawAction)
            } else if (drawAction is SCDrawingActionSelectMaterial) {
                internalSelectMaterial(drawAction)
            } else if (drawAction is SCDrawingActionCleanPage) {
                internalCleanPage(drawAction)
            } else if (drawAction is SCDrawActionDrawImage) {
                internalDrawImage(drawAction)
            } else if (drawAction is SCDrawActionCutImagePortion) {
                internalCutImagePortion(drawAction)
            } else if (drawAction is SCDrawActionEraseBlackBoard) {
                internalPullDownBlackBoard(drawAction)
            } else if (drawAction is SCDrawingActionPageZoom) {
                internalZoom(drawAction)
            } else if (drawAction is SCDrawActionVideoCard) {
                internalPlayVideoCard(drawAction)
            }
        }
    }

    private fun internalDrawLine(drawingActionLine: SCDrawingActionLine) {
        // Source 0 lines may come from another page and switch page first; a drawing width of 1 or
        // less carries no scale and is ignored.
        if (drawingActionLine.mLineSource == 0) {
            adjustMaterialOrPage(drawingActionLine)
        }

        if (drawingActionLine.mDrawingWidth <= 1) {
            return
        }

        // Example: drawing width 4000 on a canvas 1000 wide gives 0.25; a sender top of 2000 is
        // 500 here, so a local top of 480 differs by 20 and the view scrolls to the sender's
        // offset before drawing.
        val drawLineRatio: Double = mVisibleSize.width * 1.0 / drawingActionLine.mDrawingWidth
        // 如果老师的偏移量不等于自己的偏移量，则需要移动自己的偏移量到老师的位置；
        if (Math.abs(drawingActionLine.mTopOffset * drawLineRatio - mTopOffset) > 1f) {
            // Absolute mode, so internalDrawUpDown takes mTopOffset as given.
            val drawActionMoveUpDown = SCDrawingActionMoveUpDown()
            drawActionMoveUpDown.mMaterialID = drawingActionLine.mMaterialID
            drawActionMoveUpDown.mPageNum = drawingActionLine.mPageNum
            drawActionMoveUpDown.mTopOffset = drawingActionLine.mTopOffset
            drawActionMoveUpDown.mIsDeltaMode = false
            drawActionMoveUpDown.mDrawingWidth = drawingActionLine.mDrawingWidth
            drawActionMoveUpDown.mDrawingHeight = drawingActionLine.mDrawingHeight
            drawActionMoveUpDown.mOriginatorUserID = drawingActionLine.mOriginatorUserID
            drawActionMoveUpDown.mLineSource = drawingActionLine.mLineSource
            internalDrawUpDown(drawActionMoveUpDown)
        }

        if (drawingActionLine.mBrushOpt.isCalligraphic()) {
            drawCalligraphicPath(drawingActionLine, drawLineRatio)
        } else {
            drawLinePath(drawingActionLine, drawLineRatio)
        }
    }

    // 书法
    private fun drawCalligraphicPath(drawingActionLine: SCDrawingActionLine, ratio: Double) {
        // Continues a calligraphy stroke: the last uncommitted calligraphy path with the same ID
        // is removed and its original points become the head of a new path, every inner chalk
        // content is dropped because drawCalligraphicPathInView adds a fresh one, and the new
        // points are appended in canvas units.
        if (drawingActionLine.mBrushOpt.isEraser()) return
        val originSCPointWFPath: ArrayList<SCPointWF> = ArrayList()
        // seek history path to see if contains pathId
        var i = mArrayOfPathsNotYetCommitted.size - 1
        while (i >= 0) {
            var matchedPath: SCPath? = null
            val pathToCheck: SCPath = mArrayOfPathsNotYetCommitted[i]
            if (pathToCheck.pathId == drawingActionLine.mDrawPathID) {
                if (pathToCheck is SCPathCalligraphy) {
                    matchedPath = pathToCheck
                }
            }

            if (matchedPath is SCPathCalligraphy) {
                for (calligraphyPathElement: SCPointWF in matchedPath.mOriginSCPointWFPath) {
                    val scPointWf = if (drawingActionLine.mBrushOpt.isEraser()) SCPointWF(
                        calligraphyPathElement.x,
                        (calligraphyPathElement.y - mTopOffset),
                        visibleWidth = mNeedVisibleSize.width,
                        visibleHeight = mNeedVisibleSize.height
                    ) else SCPointWF(
                        calligraphyPathElement.x,
                        calligraphyPathElement.y,
                        force = calligraphyPathElement.force,
                        createTime = calligraphyPathElement.createTime,
                        mode = calligraphyPathElement.mode,
                        visibleWidth = mNeedVisibleSize.width,
                        visibleHeight = mNeedVisibleSize.height
                    )
                    originSCPointWFPath.add(scPointWf)
                }
                mArrayOfPathsNotYetCommitted.remove(matchedPath)
                break
            }
            i--
        }

        // Iterates downward so removing an entry does not skip the next one.
        for (a in mArrayOfPathsNotYetCommitted.size - 1 downTo 0) { // remove all inner chalk contents not yet committed
            val path = mArrayOfPathsNotYetCommitted[a]
            if (path is SCInnerChalkContent) {
                mArrayOfPathsNotYetCommitted.remove(path)
            }
        }

        var scPointWfIndex = 0
        for (scPointW: SCPointW in drawingActionLine.mDrawingPoints) {
            // there may be overlap for consecutive drawing path, so we skip it here.
            if (scPointWfIndex != 0 || originSCPointWFPath.size <= 0) {
                // The first incoming point repeats the last point of the continued path, so it is
                // skipped when a head was found.
                val x = (scPointW.x * ratio).toFloat()
                val y = (scPointW.y * ratio).toFloat()
                val scPointWf = SCPointWF(
                    x,
                    y
                )
                scPointWf.mode = scPointW.mode
                scPointWf.force = scPointW.force
                scPointWf.createTime = scPointW.createTime
                scPointWf.visibleWidth = mNeedVisibleSize.width
                scPointWf.visibleHeight = mNeedVisibleSize.height
                originSCPointWFPath.add(scPointWf)
            }
            scPointWfIndex++
        }

        drawCalligraphicPathInView(drawingActionLine, originSCPointWFPath)
    }

    /**
     * Handles a non-calligraphic line: shifts pointer and highlighter points, relays the action,
     * extends any uncommitted path with the same ID and redraws it, then moves the cursor
     * indicator to the last point. The shift changes the action's own points before they are
     * relayed.
     */
    private fun drawLinePath(drawingActionLine: SCDrawingActionLine, rate: Double) {
        val defaultRate = 4 //1080/270;
        // The shift is 35 canvas units expressed in the sender's units, 140 at rate 0.25, and
        // shifted coordinates are clamped at 0.
        var offsetValue = (35 / rate).toInt()
        if (drawingActionLine.mBrushOpt.isPointer() || drawingActionLine.mBrushOpt.isEraser() || drawingActionLine.mBrushOpt.isHighLighter()) {
            for (pw in drawingActionLine.mDrawingPoints) {
                if (drawingActionLine.mBrushOpt.isPointer()) {
                    pw.x = if (pw.x - offsetValue > 0) pw.x - offsetValue else 0
                    pw.y = if (pw.y - offsetValue > 0) pw.y - offsetValue else 0
                } else if (!drawingActionLine.mBrushOpt.isEraser()) {
                    pw.x = if (pw.x  - offsetValue > 0) pw.x - offsetValue else 0
                    pw.y = if (pw.y- offsetValue > 0) pw.y - offsetValue else 0
                }
            }
        }
        if (drawingActionLine.mSendData) {

            if (drawingActionLine.mLineSource == 0) {
                //原来在白板上画的，要通知远网端
                val oldLine = drawingActionLine.copy()
                // The relayed copy is rescaled to four times the on-screen size with the current
                // scroll position as its offset, so a 1500-wide view sends width 6000.
                oldLine.mDrawingWidth = mNeedVisibleSize.width * defaultRate//建议上网端发给发送端*4
                oldLine.mDrawingHeight = mNeedVisibleSize.height * defaultRate //建议上网端发给发送端*4
                oldLine.mTopOffset = (curSendTopOffset()) * defaultRate//建议上网端发给发送端*4
                oldLine.mTotalSum = curSendTopOffset() * defaultRate//建议上网端发给发送端*4
                mDataSource.relayDrawAction(oldLine)
            } else {
                mDataSource.relayDrawAction(drawingActionLine)
            }
        }
        if (!drawingActionLine.mBrushOpt.isPointer()) {//非激光笔
            // Erasers continue from the eraser list, other brushes from the uncommitted list; the
            // last SCPathLine with the same ID supplies the head points and is removed.
            var needRemoveFromArray = if (drawingActionLine.mBrushOpt.isEraser()) arrayOfEraserNotCommit else mArrayOfPathsNotYetCommitted
            //continue the uncommitted line path with the same path id
            var headerOfPathLine = ArrayList<SCPointWF>()
            for (i in needRemoveFromArray.size - 1 downTo 0) {
                var path = needRemoveFromArray[i]
                if (path.pathId != drawingActionLine.mDrawPathID || path !is SCPathLine) {
                    continue
                } else {
                    for (it in path.mOriginPath) {
                        val nwf = if (drawingActionLine.mBrushOpt.isEraser()) {
                            SCPointWF(it.x, it.y, visibleWidth = it.visibleWidth, visibleHeight = it.visibleHeight)
                        } else {
                            SCPointWF(it.x, it.y, visibleWidth = it.visibleWidth, visibleHeight = it.visibleHeight)
                        }
                        headerOfPathLine.add(nwf)
                    }
                    needRemoveFromArray.remove(path)
                    break
                }
            }
            var index = 0
            for (pw in drawingActionLine.mDrawingPoints) {
                if (index == 0 && headerOfPathLine.size > 0) {
                    index++
                    continue
                }
                // Points are scaled to canvas units; source 1 points are rescaled against the
                // on-screen width instead, so on-screen width 1500 and drawing width 6000 give
                // 0.25.
                val wf: SCPointWF = SCPointWF((pw.x * rate).toFloat(), (pw.y * rate).toFloat())
                wf.mode = pw.mode
                wf.force = pw.force
                wf.createTime = pw.createTime
                wf.visibleWidth = mNeedVisibleSize.width //全部以parentHeight为定位高度
                wf.visibleHeight = mNeedVisibleSize.height
                if (drawingActionLine.mLineSource == 1) {//来自touch
                    val exactlyRate = mNeedVisibleSize.width * 1.0 / drawingActionLine.mDrawingWidth
                    wf.x = (pw.x * exactlyRate).toFloat()
                    wf.y = (pw.y * exactlyRate).toFloat()
                }
                headerOfPathLine.add(wf)
                index++
            }
            drawLinePathInView(drawingActionLine, headerOfPathLine)
        }

        // Last point in canvas units, then passed through newPointOffsetBy with the zoom and again
        // with the negative horizontal offset, giving the cursor indicator's position.
        var lastPosition: SCPointW? = null
        if (drawingActionLine.mDrawingPoints.size > 0) {
            val lastDrawPoints = SCPointW((drawingActionLine.mDrawingPoints[drawingActionLine.mDrawingPoints.size - 1].x * rate).toInt(), (drawingActionLine.mDrawingPoints[drawingActionLine.mDrawingPoints.size - 1].y * rate).toInt())
            lastPosition = lastDrawPoints.newPointOffsetBy(0, 0, mZoomScale).newPointOffsetBy(-mZoomedOffsetX, 0, 1f)
        }
        // The cursor shift is 10 canvas units in the sender's units, 40 at rate 0.25.
        offsetValue = (10/rate).toInt()
        // A source-1 line with an ordinary brush shows the pen cursor at the last point.
        if (lastPosition != null && drawingActionLine.mLineSource == 1 && !drawingActionLine.mBrushOpt.isPointer() && !drawingActionLine.mBrushOpt.isEraser() && !drawingActionLine.mBrushOpt.isHighLighter()) {//自己手画
            showEraserOrPointer(true, null, SCBrushColor.SCBrushColorPen, null, null, lastPosition)
        }
        if (lastPosition != null && (drawingActionLine.mBrushOpt.isPointer() || drawingActionLine.mBrushOpt.isEraser() || drawingActionLine.mBrushOpt.isHighLighter())) {
            if (drawingActionLine.mBrushOpt.isPointer()) {
                lastPosition.x = if (lastPosition.x - offsetValue > 0) lastPosition.x - offsetValue else 0
                lastPosition.y = if (lastPosition.y - offsetValue > 0) lastPosition.y - offsetValue else 0
                showEraserOrPointer(true, null, mBrushOption.color, null, null, lastPosition)
            } else if (drawingActionLine.mBrushOpt.isEraser()) {
                showEraserOrPointer(true, mBrushOption.width, null, null, null, lastPosition)
            } else {//荧光笔
                lastPosition.x = if (lastPosition.x - offsetValue > 0) lastPosition.x - offsetValue else 0
                lastPosition.y = if (lastPosition.y - offsetValue > 0) lastPosition.y - offsetValue else 0
                showEraserOrPointer(true, null, null, mBrushOption.width, mBrushOption.color, lastPosition)
            }
        }

    }

    private fun drawCalligraphicPathInView(drawingActionLine: SCDrawingActionLine, newArrayPoints: ArrayList<SCPointWF>) {
        // Chooses the path subclass by brush mode; unmatched modes get the plain calligraphy path.
        var calligraphicPath: SCPathCalligraphy = if (drawingActionLine.mBrushOpt.mode == SCBrushMode.PEN || drawingActionLine.mBrushOpt.mode == SCBrushMode.GOOSE_FEATHER) {
            SCPathLinePenContent(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID)
        } else if (drawingActionLine.mBrushOpt.mode == SCBrushMode.WRITING_BRUSH) {
            SCPathLineBrushContent(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID)
        } else if(drawingActionLine.mBrushOpt.mode == SCBrushMode.CHALK_OUTER){
            SCPathLineChalkContent(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID)
        } else {
            SCPathCalligraphy(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID, 0, -1, 0, 0)
        }
        // The path reports the points it records; when the action is to be sent they are relayed
        // in wire units at the current scroll position.
        calligraphicPath.setBackListener(object : SCPathCalligraphy.BackProcessInterface {
            override fun completion(recordArray: ArrayList<SCPointW>) {
                if (drawingActionLine.mSendData) {
                    val oldLine = drawingActionLine.copy()
                    oldLine.mDrawingWidth = mNeedVisibleSize.width * 4
                    oldLine.mDrawingHeight = mNeedVisibleSize.height * 4
                    oldLine.mTopOffset = curSendTopOffset() * 4
                    oldLine.mTotalSum = curSendTopOffset() * 4
                    oldLine.mDrawingPoints = recordArray
                    mDataSource.relayDrawAction(oldLine)
                }
            }
        })
        calligraphicPath.initPath(newArrayPoints)
        mArrayOfPathsNotYetCommitted.add(calligraphicPath)
        // A chalk path's inner content is kept as its own entry so saves and continuations can
        // find it.
        if(calligraphicPath is SCPathLineChalkContent)
            mArrayOfPathsNotYetCommitted.add(calligraphicPath.innerContent)
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX,mZoomScale)
    }
    /**
     * 橡皮擦路径直接画到主画板，其他路径画到临时画板
     */
    private fun drawLinePathInView(drawingActionLine: SCDrawingActionLine, newArrayPoints: ArrayList<SCPointWF>) {
        //针对路径的点集做变换新建路径
        var path = SCPathLine(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID, 0, 0, 0, drawingActionLine.mIsStraight,0,0,drawingActionLine.mToFill)
        // Eraser strokes are converted to canvas size, moved down by mTopOffset and painted
        // straight onto the main board; the unconverted path waits in arrayOfEraserNotCommit until
        // the next save appends it to the reservoir.
        path.initPath(newArrayPoints)
        if (path.opt.isEraser()) {//直接画
            var newPath = path.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(0.0f, mTopOffset.toFloat(), 1.0f)
            newPath.dirtyFlag = true
            mMainSketchDrawBoard.redrawPaths(arrayListOf<SCPath>(newPath), mTopOffset, false, true, mZoomedOffsetX,mZoomScale)
            path.dirtyFlag = false
            arrayOfEraserNotCommit.add(path)
        } else {
            mArrayOfPathsNotYetCommitted.add(path)
            mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX,mZoomScale)
        }
    }
    /**
     * Converts a circle action to canvas units, scrolls to the sender's offset when needed, relays
     * a rescaled copy when asked, replaces any uncommitted circle with the same ID and redraws the
     * temporal board.
     */
    private fun internalDrawCircle(drawCirlce: SCDrawActionDrawCircle) {
        adjustMaterialOrPage(drawCirlce)
        if (drawCirlce.mDrawingWidth <= 1) {
            return
        }
        val rate = mVisibleSize.width *1.0/ drawCirlce.mDrawingWidth
        if (Math.abs(drawCirlce.mTopOffset  * rate - mTopOffset) > 1) {
            val offsetPayload = SCDrawingActionMoveUpDown()
            offsetPayload.mMaterialID = drawCirlce.mMaterialID
            offsetPayload.mPageNum = drawCirlce.mPageNum
            offsetPayload.mTopOffset = drawCirlce.mTopOffset
            offsetPayload.mIsDeltaMode = false
            offsetPayload.mDrawingWidth = drawCirlce.mDrawingWidth
            offsetPayload.mDrawingHeight = drawCirlce.mDrawingHeight
            offsetPayload.mOriginatorUserID = drawCirlce.mOriginatorUserID
            internalDrawUpDown(offsetPayload)
        }
        if (drawCirlce.mSendData) {
            val oldCircle = drawCirlce.copy()
            oldCircle.mDrawingWidth = mNeedVisibleSize.width * 4
            oldCircle.mDrawingHeight = mNeedVisibleSize.height * 4
            oldCircle.mTopOffset = curSendTopOffset() * 4
            oldCircle.mTotalSum = curSendTopOffset() * 4
            mDataSource.relayDrawAction(oldCircle)
        }
        for (path in mArrayOfPathsNotYetCommitted) {//把之前同一个drawPathID的圆清除掉
            if (path.pathId == drawCirlce.mDrawPathID && path is SCPathCircle) {
                mArrayOfPathsNotYetCommitted.remove(path)
                break
            }
        }
        val rRect: RectF = RectF(
                (drawCirlce.mCenterX - drawCirlce.mRadius) * (rate.toFloat()),
                (drawCirlce.mCenterY - drawCirlce.mRadius) * (rate.toFloat()),
                (drawCirlce.mCenterX + drawCirlce.mRadius) * (rate.toFloat()),
                (drawCirlce.mCenterY + drawCirlce.mRadius) * (rate.toFloat())
        )
        var realStartingAngle = 0f
        var realEndAngle = 0f
        // Angles are integers equal to radians times 10000, so a full turn is about 62832; an end
        // angle equal to a full turn becomes its negative, and any other positive angle is moved
        // one turn down.
        realEndAngle = if(drawCirlce.mEndAngle == (10000*2*Math.PI).toInt()){
            drawCirlce.mEndAngle*(-1f)
        }else{
            if(drawCirlce.mEndAngle>0){//360度
                drawCirlce.mEndAngle.toFloat() - (10000*2*Math.PI).toFloat()
            }else{
                drawCirlce.mEndAngle.toFloat()
            }
        }
        realStartingAngle = if(drawCirlce.mStartingAngle>0){//360度
            drawCirlce.mStartingAngle.toFloat() - (10000*2*Math.PI).toFloat()
        }else{
            drawCirlce.mStartingAngle.toFloat()
        }
        // Example: start 0 and end 31415 give a real end of about -31417, so the sweep is about
        // -180 degrees and the start stays at 0 degrees.
        val startRadian: Double = (realStartingAngle / 10000 * 180).toDouble() / (Math.PI)
        realEndAngle = if (realStartingAngle < (realEndAngle)) realEndAngle-realStartingAngle-((10000 * 2 * Math.PI).toFloat()) else realEndAngle-realStartingAngle
        val sweepRadian: Double = (realEndAngle / 10000 * 180).toDouble() / (Math.PI)
        //画圆
        var circlePath = SCPathCircle(drawCirlce.mBrushOpt,drawCirlce.mDrawPathID,rRect,startRadian.toFloat(),sweepRadian.toFloat(),false,drawCirlce.mFillOption)
        circlePath.curVisibleSize = mNeedVisibleSize
        mArrayOfPathsNotYetCommitted.add(circlePath)
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX,mZoomScale)
    }

    //SCDrawManager 类全称为SCDrawManager，网校的画图管理类

    private fun internalDrawSave(drawSave: SCDrawingActionSave, redrawAllPaths:Boolean) {

        // Commits pending paths. A non-zero path ID commits that path plus the inner content of a
        // chalk path; 0 commits all. Committed paths and pending eraser paths are converted to
        // canvas size, moved down by mTopOffset and appended to the reservoir; then the main board
        // is redrawn, an undo snapshot is taken, the action is relayed and the back and forward
        // buttons are updated.
        val drawPathID=drawSave.mDrawPathID
        val arrayOfPathsForRedraw=ArrayList<SCPath>()

        if (drawPathID != 0L) {
            //只提交指定的Path，粉笔Path连同其内部内容一起提交
            val path = mArrayOfPathsNotYetCommitted.firstOrNull { it.pathId == drawPathID }
            if (path != null) {
                mArrayOfPathsNotYetCommitted.remove(path)
                arrayOfPathsForRedraw.add(path)
                if (path is SCPathLineChalkContent) {
                    arrayOfPathsForRedraw.add(path.innerContent)
                    mArrayOfPathsNotYetCommitted.remove(path.innerContent)
                }
            }
        } else {
            //drawPathID是0时提交所有尚未提交的Path
            for (path in mArrayOfPathsNotYetCommitted) {
                arrayOfPathsForRedraw.add(path)
            }
            mArrayOfPathsNotYetCommitted.clear()
        }

        // The temporal board is redrawn with what remains, so committed paths leave it before they
        // appear on the main board.
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

        //把提交的Path转换到可见尺寸并按当前顶部偏移移动后放入数据源
        for (path in arrayOfPathsForRedraw) {
            var newPath: SCPath? = null
            if (path is SCPathCalligraphy) {
                newPath = path.newPathWithNeedSize(mVisibleSize)
                        .newPathOffsetBy(0.0f, mTopOffset.toFloat(), 1.0f)
            } else if (path is SCPathLine) {
                newPath = path.newPathWithNeedSize(mVisibleSize)
                        .newPathOffsetBy(0.0f, mTopOffset.toFloat(), 1.0f)
            } else if (path is SCPathCircle) {
                newPath = (path.newCircleNeedSize(mVisibleSize) as SCPathCircle)
                        .newCircleOffsetBy(0.0f, mTopOffset.toFloat(), 1.0f)
            } else if (path is SCPathImage) {
                newPath = (path.newImageWithNeedSize(mVisibleSize) as SCPathImage)
                        .newImageOffsetBy(0.0f, mTopOffset.toFloat(), 1.0f)
            }
            if (newPath != null) {
                newPath.dirtyFlag = true
                mDataSource.reservoirDrawingPaths().add(newPath)
            }
        }

        for (path in arrayOfEraserNotCommit) {
            var newPath: SCPath? = null
            if (path is SCPathLine) {
                newPath = path.newPathWithNeedSize(mVisibleSize)
                        .newPathOffsetBy(0.0f, mTopOffset.toFloat(), 1.0f)
            }
            if (newPath != null) {
                mDataSource.reservoirDrawingPaths().add(newPath)
            }
        }
        arrayOfEraserNotCommit.clear()

        mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(), mTopOffset, redrawAllPaths, true,
                mZoomedOffsetX, mZoomScale)
        adjustScrollContents()

        // The snapshot's previous instruction index is copied into the action before it is
        // relayed.
        drawSave.mPrevInstructionIndex = mSaveRestoreManager.addSavedContents(mDataSource.reservoirDrawingPaths(),
                mDataSource.reservoirBackgroundElements(), mDataSource.getNextSequenceID(), mMaterialID, mPageNum,
                mTopOffset).mPrevInstructionIndex
        mDataSource.relayDrawAction(drawSave)
        recalculateBackForward()
    }

    /**
     * Rolls the board back to the snapshot with the given instruction index: pending strokes are
     * dropped, the reservoir and the background are replaced only when they differ from the
     * snapshot, and the view scrolls to the snapshot's offset. An unknown index stops after
     * relaying and clearing the pending list.
     */
    private fun internalDrawRestore(drawRestore: SCDrawingActionRestore) {
        showEraserOrPointer(false, null, null, null, null, null)
        if (drawRestore.mSendData) {
            mDataSource.relayDrawAction(drawRestore)
        }
        val savedImage = mSaveRestoreManager.getSavedImageWithInstructionIndex(drawRestore.mRestoreToIndex)
        mArrayOfPathsNotYetCommitted.clear()
        if (savedImage == null) {
            return
        }
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX, mZoomScale)

        //数量不同，或者最后一条Path不同时才需要重绘
        val needRedrawPaths = if (savedImage.mArrayOfPaths.size == mDataSource.reservoirDrawingPaths().size) {
            // Equal sizes count as unchanged when both lists are empty or end with the same path
            // ID; otherwise the reservoir is replaced by a copy of the snapshot's list.
            savedImage.mArrayOfPaths.size != 0 &&
                    savedImage.mArrayOfPaths[savedImage.mArrayOfPaths.size - 1].pathId !=
                    mDataSource.reservoirDrawingPaths()[mDataSource.reservoirDrawingPaths().size - 1].pathId
        } else {
            true
        }
        if (needRedrawPaths) {
            mDataSource.updateReservoirDrawingPaths(ArrayList(savedImage.mArrayOfPaths))
            mMainSketchDrawBoard.redrawPaths(mDataSource.reservoirDrawingPaths(),
                    savedImage.mTopOffsetIndex, true, true, mZoomedOffsetX, mZoomScale)
        }

        if (savedImage.mArrayOfBackgroundElements.size != mDataSource.reservoirBackgroundElements().size) {
            mDataSource.updateReservoirBackgroundElements(ArrayList(savedImage.mArrayOfBackgroundElements))
            redrawBackgroundLayout(true)
        }

        if (savedImage.mTopOffsetIndex != mTopOffset) {
            val drawUpDown = SCDrawingActionMoveUpDown()
            drawUpDown.mMaterialID = mMaterialID
            drawUpDown.mPageNum = mPageNum
            // Sent at four times the canvas size so the handler's factor of 0.25 restores the
            // stored offset: 300 becomes 1200 and then 300 again.
            drawUpDown.mTopOffset = savedImage.mTopOffsetIndex * 4
            drawUpDown.mIsDeltaMode = false
            drawUpDown.mDrawingWidth = mVisibleSize.width * 4
            drawUpDown.mDrawingHeight = mVisibleSize.height * 4
            drawUpDown.mOriginatorUserID = LoginManager.getUserId().toLong()
            internalDrawUpDown(drawUpDown)
        }
    }

    /**
     * Turns to mToPresentingPageNum, switching material first when needed. Offsets and zoom reset,
     * peers get the action, the data source snapshots the old page and loads the new one,
     * resources for this page and the next two are pre-sent or parked until downloaded, then the
     * layers are redrawn, the view scrolls to the page's last offset and a full save records the
     * new page.
     */
    private fun internalDrawTurnPage(drawTurnPage: SCDrawingActionTurnPage) {
        if (drawTurnPage.mMaterialID != mMaterialID) {
            val selectMaterial = SCDrawingActionSelectMaterial()
            selectMaterial.mMaterialID = drawTurnPage.mMaterialID
            selectMaterial.mOriginatorUserID = drawTurnPage.mOriginatorUserID
            internalSelectMaterial(selectMaterial)
        }
        //mPageNum记录翻页前的页码
        drawTurnPage.mPageNum = mPageNum
        // The action's mPageNum is overwritten with the page being left before it is relayed.
        mPageNum = drawTurnPage.mToPresentingPageNum
        mTopOffset = 0
        mZoomScale = 1.0f
        mZoomedOffsetX = 0
        mNumOfPageFlipped++

        val image = mDataSource.pptImageForPageIndex(mPageNum)
        if (image != null) {
            // Within the first two flips, or when the page image has not reached peers yet, a
            // warning is shown and the drawing lock is set: 5 when the local file is missing or
            // shorter than its recorded size, 3 otherwise.
            if (!mDataSource.imageSentToPeers(image.serverUrl) || mNumOfPageFlipped <= 2) {
                var lockValue = 3
                val resourceFile = FileUtils.getResourceFileFromUrl(image.serverUrl)
                if (!resourceFile.exists() || resourceFile.length() < image.fileSize) {
                    lockValue = 5
                    Logger.d("============first ")
                }
                if (!SCDataModelBean.isRecordCourse()) {
                    mDataSource.notificationFromDrawing(
                            DalvaTorApplication.getAppContext().getStringExt(R.string.live_page_not_sent),
                            SCNotificationType.SCNOTIFY_SEVERE_WARNING, 2000L)
                }
                mDataSource.resetDrawingLock(lockValue)
            }
        }

        mDataSource.relayDrawAction(drawTurnPage)
        if (drawTurnPage.mPageNum != drawTurnPage.mToPresentingPageNum) {
            // True means moving to a later page.
            mDataSource.snapshotAndMoveOut(drawTurnPage.mPageNum < drawTurnPage.mToPresentingPageNum)
        }
        mDataSource.changeDataToIndex(mPageNum)

        //预发送当前页及后两页的资源，本地文件未就绪的先缓存起来
        for (i in 0..2) {
            // i runs from 0 to 2; only the current page (i == 0) is marked for immediate display,
            // and force sending applies during the first two flips.
            val preSendImage = mDataSource.pptImageForPageIndex(mPageNum + i)
            if (preSendImage != null) {
                preSendImage.isForImmediateSend = i == 0
                preSendImage.isForceSend = mNumOfPageFlipped <= 2
                val resourceFile = FileUtils.getResourceFileFromUrl(preSendImage.serverUrl)
                if (resourceFile.exists() && resourceFile.length() >= preSendImage.fileSize) {
                    mDataSource.peerSendingUrl(preSendImage.serverUrl, preSendImage.imageFormat,
                            preSendImage.isForImmediateSend, preSendImage.isForceSend)
                } else {
                    Logger.d("============second ")
                    // Parked until binaryFileDownloaded reports this URL.
                    mHashPeerSendTasks[preSendImage.serverUrl] = preSendImage
                }
                val extraFileList = preSendImage.extraFileList
                if (extraFileList != null) {
                    for (video in extraFileList) {
                        video.isForImmediateSend = i == 0
                        // Extra files are always force-sent.
                        video.isForceSend = true
                        val videoFile = FileUtils.getResourceFileFromUrl(video.serverUrl)
                        if (videoFile.exists() && videoFile.length() >= video.fileSize) {
                            mDataSource.peerSendingUrl(video.serverUrl, video.imageFormat,
                                    video.isForImmediateSend, video.isForceSend)
                            continue
                        }
                        mHashPeerSendTasks[video.serverUrl] = video
                    }
                }
            }
        }

        adjustScrollContents()
        mTemporalLayout.showPercentageLabel(mZoomScale)
        redrawBackgroundLayout(true)
        redrawForegroundLayout(true)
        // The clean button is enabled when there is more than one background element or any
        // committed path.
        mDataSource.enableCleanPageButton(mDataSource.reservoirBackgroundElements().size > 1 ||
                mDataSource.reservoirDrawingPaths().size > 0)

        val drawUpDown = SCDrawingActionMoveUpDown()
        drawUpDown.mMaterialID = mMaterialID
        drawUpDown.mPageNum = mPageNum
        drawUpDown.mTopOffset = mDataSource.lastDrawingOffset()
        drawUpDown.mIsDeltaMode = false
        // The drawing width equals the canvas width, so the factor is 1 and lastDrawingOffset is
        // used in canvas units as stored.
        drawUpDown.mDrawingWidth = mVisibleSize.width
        drawUpDown.mDrawingHeight = mVisibleSize.height
        drawUpDown.mOriginatorUserID = LoginManager.getUserId().toLong()
        internalDrawUpDown(drawUpDown)

        val drawSave = SCDrawingActionSave()
        drawSave.mMaterialID = mMaterialID
        drawSave.mPageNum = mPageNum
        drawSave.mDrawPathID = 0L
        drawSave.mOriginatorUserID = LoginManager.getUserId().toLong()
        // redrawAllPaths true repaints the main board completely for the new page.
        internalDrawSave(drawSave, true)

        mDataSource.onTurnPageWithCheckStudentIsWriting({ }, false)
    }

    /**
     * Moves the view vertically, and horizontally in delta mode; source-0 actions may switch page
     * first. Pending strokes are committed before the offset changes because internalDrawSave
     * places them using the current mTopOffset.
     */
    private fun internalDrawUpDown(drawUpDown: SCDrawingActionMoveUpDown) {
        if (drawUpDown.mLineSource == 0) {
            //和上一页不同， 翻页
            adjustMaterialOrPage(drawUpDown)
        }
        if (mArrayOfPathsNotYetCommitted.size > 0) {
            //在向上向下的时候, 如果存在临时画笔, 需要重画.
            val save = SCDrawingActionSave()
            save.mMaterialID = mMaterialID
            save.mPageNum = mPageNum
            save.mDrawPathID = 0
            save.mOriginatorUserID = LoginManager.userId.toLong()
            Logger.d("LiveBroadcast: 1-uncommited path count ${mArrayOfPathsNotYetCommitted.size}")
            internalDrawSave(save, false)
            Logger.d("LiveBroadcast: 2-uncommited path count ${mArrayOfPathsNotYetCommitted.size}")
        }

        // A zero drawing width would divide by zero below.
        if (drawUpDown.mDrawingWidth < 1) {
            return
        }

        val factor =
            (mVisibleSize.width * 1.0) / drawUpDown.mDrawingWidth

        // In delta mode the vertical delta is converted to canvas units and added, clamped to 0
        // and to the scroll limit with a warning at the bottom, and the result goes back to sender
        // units: with factor 0.25, top 100 and delta 400 the new top is 200, stored as 800.
        if (drawUpDown.mIsDeltaMode) {
            // Same limit as yMaxTopOffsetLimit: the tallest background image or the screen height,
            // times the screen count, at the current zoom.
            var bgHeight = (if (maxSingleHeightOfBackgroundImage > mVisibleSize.height) {
                maxSingleHeightOfBackgroundImage * mMaxNumberOfScreen * mZoomScale
            } else {
                mVisibleSize.height * mMaxNumberOfScreen * mZoomScale
            }) - mVisibleSize.height.toFloat()
            bgHeight /= mZoomScale
            var dataOffsetY = (mTopOffset + drawUpDown.mDeltaOffsetY * factor).toInt()
            if (dataOffsetY < 0) {
                dataOffsetY = 0
            } else if (dataOffsetY > bgHeight) {
                mDataSource.notificationFromDrawing(
                    DalvaTorApplication.appContext.getStringExt(R.string.live_down_page_tip),
                    SCNotificationType.SCNOTIFY_SEVERE_WARNING,
                    2000
                )
                dataOffsetY = bgHeight.toInt()
            }
            drawUpDown.mTopOffset = (dataOffsetY / factor).toInt()
            drawUpDown.mTotalSum = drawUpDown.mTopOffset

            //处理 X 轴的滑动
            mZoomedOffsetX += (drawUpDown.mDeltaOffsetX * factor * mZoomScale).toInt()
            mZoomedOffsetX = if (mZoomedOffsetX < 0) 0 else mZoomedOffsetX
            // Upper bound of the horizontal offset: width 1000 at zoom 1.5 allows 500.
            mZoomedOffsetX = if (mZoomedOffsetX > mVisibleSize.width * (mZoomScale - 1.0)) {
                (mVisibleSize.width * (mZoomScale - 1.0)).toInt()
            } else mZoomedOffsetX

        }

        // 同步下滑动消息
        drawUpDown.mIsDeltaMode = false
        // Peers always receive an absolute offset with zero deltas.
        drawUpDown.mDeltaOffsetX = 0
        drawUpDown.mDeltaOffsetY = 0
        mDataSource.relayDrawAction(drawUpDown)

        // Back to canvas units: 800 times 0.25 gives 200.
        mTopOffset = (drawUpDown.mTopOffset * factor).toInt()
        mDataSource.updateLastDrawingOffset(mTopOffset)
        mDataSource.updateLastDrawingVisibleSize(mVisibleSize)

        mArrayOfPathsNotYetCommitted.clear()
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX,
            mZoomScale
        )

        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset,
            false,
            false,
            mZoomedOffsetX,
            mZoomScale
        )
        // Canvas offset to scroll pixels, so 200 with widths 1500 and 1000 at zoom 2 gives 600;
        // posted so the scroll runs after the resized content is laid out.
        val lessScale = mNeedVisibleSize.width.toFloat() / (mVisibleSize.width)
        val scrollTopOffset = (mTopOffset * lessScale)

        Handler(Looper.getMainLooper()).post {
            mScrollBoard.scrollTo(mZoomedOffsetX, (scrollTopOffset * mZoomScale).toInt())

            mBackImageLayout.mIsNeedRefreshSnap = true
            mMainSketchDrawBoard.mIsNeedRefreshSnap = true

            // The temporal board follows the scroll so it stays over the visible window.
            repositionTemporalDrawing(mZoomedOffsetX, (scrollTopOffset * mZoomScale).toInt())
        }
    }

    /**
     * Relays first, then switches material and resets to page 0 before the data source loads it.
     */
    private fun internalSelectMaterial(drawSelectMaterial: SCDrawingActionSelectMaterial) {
        mDataSource.relayDrawAction(drawSelectMaterial)  //同步资料

        mMaterialID = drawSelectMaterial.mMaterialID
        mPageNum = 0

        mDataSource.changeDataMaterial(mMaterialID)
    }

    /**
     * Clears the page: pending and committed strokes go, background elements shrink to the first
     * one of type 0 resized to the canvas, foreground elements of type 100 are removed, and a save
     * records the cleared state.
     */
    private fun internalCleanPage(drawCleanPage: SCDrawingActionCleanPage) {
        mDataSource.relayDrawAction(drawCleanPage)

        mArrayOfPathsNotYetCommitted.clear()
        mTemporalSketchDrawBoard.redrawPaths(
            mArrayOfPathsNotYetCommitted,
            mZoomedOffsetX,
            mZoomScale
        )  //丢弃所有黑板开始后的涂抹

        mDataSource.reservoirDrawingPaths().clear()
        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset,
            true,
            true,
            mZoomedOffsetX,
            mZoomScale
        ) //已经提交的涂抹也清除掉

        //去掉除了背景图片之外的所有背景元素
        if (mDataSource.reservoirBackgroundElements().size > 1) {
            // Runs only with more than one element; if none has type 0 the list ends up empty.
            var backElement: SCDrawingElement? = null
            for (element in mDataSource.reservoirBackgroundElements()) {
                if (element.mElementType == 0) {
                    backElement = element
                    backElement.mVisibleWidth = mVisibleSize.width
                    backElement.mVisibleHeight = mVisibleSize.height
                    break
                }
            }
            mDataSource.reservoirBackgroundElements().clear()
            backElement?.let {
                mDataSource.reservoirBackgroundElements().add(it)
            }
        }
        redrawBackgroundLayout(true)

        //去掉所有前景贴图元素
        if (mDataSource.reservoirForegroundElements().size > 0) {   //这里必须用 while, 因为 for 里面涉及到修改
            while (true) {
                var flag = false
                for (element in mDataSource.reservoirForegroundElements()) {
                    if (element.mElementType == 100) {
                        mDataSource.reservoirForegroundElements().remove(element)
                        flag = true
                        break
                    }
                }
                if (!flag) {
                    break
                }
            }

        }
        redrawForegroundLayout(true)

        mDataSource.enableCleanPageButton(false)

        //添加 SAVE 同步
        val save = SCDrawingActionSave()
        save.mMaterialID = mMaterialID
        save.mPageNum = mPageNum
        save.mDrawPathID = 0
        save.mOriginatorUserID = LoginManager.userId.toLong()

        internalDrawSave(save, false)
    }

    private fun internalDrawImage(drawImage: SCDrawActionDrawImage) {
        // Images may come from another page and switch page first; a drawing width of 1 or less is
        // ignored.
        adjustMaterialOrPage(drawImage)
        if (drawImage.mDrawingWidth <= 1) { //避免除 0
            return
        }

        val factor: Double = mVisibleSize.width * 1.0 / drawImage.mDrawingWidth

        // Scrolls to the sender's offset first unless the action asks not to.
        if (drawImage.mNeedScrollPage && (abs(drawImage.mTopOffset * factor - mTopOffset) > 1.0)) {
            //need to scroll opposite page

            val drawUpAndDown = SCDrawingActionMoveUpDown()
            drawUpAndDown.mMaterialID = drawImage.mMaterialID
            drawUpAndDown.mPageNum = drawImage.mPageNum
            drawUpAndDown.mTopOffset = drawImage.mTopOffset
            drawUpAndDown.mIsDeltaMode = false
            drawUpAndDown.mDrawingWidth = drawImage.mDrawingWidth
            drawUpAndDown.mDrawingHeight = drawImage.mDrawingHeight
            drawUpAndDown.mOriginatorUserID = drawImage.mOriginatorUserID

            internalDrawUpDown(drawUpAndDown)
        }

        when (drawImage.mImageLayerIndex) {
            // Layer 0 adds a background element across the full canvas width with its height kept
            // in proportion: a 4000 by 2000 image on a canvas 1000 wide becomes 500 tall.
            0 -> { // background layer

                mDataSource.relayDrawAction(drawImage)

                // 标题为空时, 按创建者生成名称
                var creatorName: String = if (drawImage.mTitleText.isNotEmpty()) {
                    drawImage.mTitleText
                } else {

                    // Without a title, the participant's remark name is used, then a teacher label
                    // when the creator is this user, then a generic student label; an ongoing
                    // course is required.
                    val mOngoingCourse = SCDataModelBean.mOngoingCourse!!

                    val partInfo =
                        mOngoingCourse.findParticipant(drawImage.mCreatorUserID)
                    if (partInfo != null) partInfo.getUserRemarkName()
                    else if (drawImage.mCreatorUserID == LoginManager.userId.toLong()) "讲课教师: ${LoginManager.userName}"
                    else "上课同学"
                }

                val backgroundImage =
                    SCDrawingElement(SCDataModelBean.getNextEntityID(true))

                // Local files get type 3, downloaded ones type 1.
                if (drawImage.mIsLocalFile) {
                    backgroundImage.mElementType = 3
                } else {
                    backgroundImage.mElementType = 1
                }
                backgroundImage.mTopLeftX = (drawImage.mTopLeftX * factor).toInt()
                backgroundImage.mTopLeftY = ((drawImage.mTopLeftY + drawImage.mTopOffset) * factor).toInt()
                backgroundImage.mWidth = mVisibleSize.width
                backgroundImage.mHeight =
                    (drawImage.mImageHeight * mVisibleSize.width / drawImage.mImageWidth)
                backgroundImage.mFileUrl = drawImage.mImageUrlPath
                backgroundImage.mTitleText = creatorName
                backgroundImage.mNameTagHeight = (drawImage.mNameTagHeight * factor).toInt()
                backgroundImage.mVisibleHeight = mVisibleSize.height
                backgroundImage.mVisibleWidth = mVisibleSize.width

                mDataSource.reservoirBackgroundElements().add(backgroundImage)
                redrawBackgroundLayout(false)
            }
            2 -> { // foreground layer

                mDataSource.relayDrawAction(drawImage)

                //remove same namesake
                for (element in mDataSource.reservoirForegroundElements()) {
                    // Removes the first element whose tag matches the path ID, so a moved or
                    // resized block replaces the old one.
                    if (element.mTag == drawImage.mDrawPathID) {
                        mDataSource.reservoirForegroundElements().remove(element)
                        break
                    }
                }

                //add back a new one
                val foregroundImage = SCDrawingElement(drawImage.mDrawPathID)
                // Foreground blocks are scaled to canvas units and marked as exit- and
                // expand-capable for the handle hit tests.
                foregroundImage.mElementType = 1
                foregroundImage.mTopLeftX = (drawImage.mTopLeftX * factor).toInt()
                foregroundImage.mTopLeftY = ((drawImage.mTopLeftY + drawImage.mTopOffset) * factor).toInt()
                foregroundImage.mWidth = (drawImage.mImageWidth * factor).toInt()
                foregroundImage.mHeight = (drawImage.mImageHeight * factor).toInt()
                foregroundImage.mImageID = drawImage.mImageCode
                foregroundImage.mExitable = true
                foregroundImage.mExpandable = true
                foregroundImage.mVisibleWidth = mVisibleSize.width
                foregroundImage.mVisibleHeight = mVisibleSize.height

                mDataSource.reservoirForegroundElements().add(foregroundImage)
                redrawForegroundLayout(false)
            }
            1 -> { // temporal layer

                // Layer 1 images are relayed in wire units at the current scroll position and
                // replace any uncommitted image with the same path ID on the temporal board until
                // a save commits them.
                drawImage.mDrawingWidth = mNeedVisibleSize.width * 4
                drawImage.mDrawingHeight = mNeedVisibleSize.height * 4
                drawImage.mTopOffset = curSendTopOffset() * 4

                mDataSource.relayDrawAction(drawImage)

                // add image at temporal 添加前先移除之前添加的同一个图片
                (mArrayOfPathsNotYetCommitted.find { it.pathId == drawImage.mDrawPathID && it is SCPathImage })?.let {
                    mArrayOfPathsNotYetCommitted.remove(it)
                }

                val scaleFactor = factor.toFloat()
                val imageRect = RectF(
                    drawImage.mTopLeftX * scaleFactor,
                    drawImage.mTopLeftY * scaleFactor,
                    (drawImage.mTopLeftX + drawImage.mImageWidth) * scaleFactor,
                    (drawImage.mTopLeftY + drawImage.mImageHeight) * scaleFactor
                )
                val image = SCPathImage(
                    opt = SCBrushOpt(
                        SCBrushMode.LINE,
                        SCBrushColor.SCBrushColor0,
                        SCBrushWidthType.BRUSH_WIDTH_NORMAL
                    ),
                    pathId = drawImage.mDrawPathID,
                    rectF = imageRect,
                    imageCode = drawImage.mImageCode,
                    radian = (drawImage.mRadian / 10000.0).toFloat(),
                    imageUrl = drawImage.mImageUrlPath
                )
                image.curVisibleSize = mNeedVisibleSize

                mArrayOfPathsNotYetCommitted.add(image)
                mTemporalSketchDrawBoard.redrawPaths(
                    mArrayOfPathsNotYetCommitted,
                    mZoomedOffsetX,
                    mZoomScale
                )
            }
        }
    }

    /**
     * Handles a cut portion. With mIsTopUp the portion is raised into a blackboard overlay and the
     * course records the next sequence ID; otherwise the cut area is cleared on the main board, a
     * type 2 background element holding the cut image is placed there, and a full save follows.
     */
    private fun internalCutImagePortion(drawImagePortion: SCDrawActionCutImagePortion) {

        adjustMaterialOrPage(drawImagePortion)

        if (drawImagePortion.mDrawingWidth <= 1) {

            return
        }

        // Scaled against the on-screen width, so the cut rect lands in on-screen units before the
        // clear path is converted to canvas size.
        val scalingForVisiblePort: Double =
            mNeedVisibleSize.width * 1.0 / drawImagePortion.mDrawingWidth

        if (abs(drawImagePortion.mTopIndex * scalingForVisiblePort - mTopOffset) > 1) {
            // 使用upDownAction把位置调整成这样

            val upDownAction: SCDrawingActionMoveUpDown = SCDrawingActionMoveUpDown();

            upDownAction.mMaterialID = drawImagePortion.mMaterialID;
            upDownAction.mPageNum = drawImagePortion.mPageNum;
            upDownAction.mTopOffset = drawImagePortion.mTopIndex;
            upDownAction.mIsDeltaMode = false;
            upDownAction.mDrawingWidth = drawImagePortion.mDrawingWidth;
            upDownAction.mDrawingHeight = drawImagePortion.mDrawingHeight;

            upDownAction.mOriginatorUserID = drawImagePortion.mOriginatorUserID;

            internalDrawUpDown(upDownAction)

        }

        if (drawImagePortion.mIsTopUp) {

            SCDataModelBean.mOngoingCourse!!.mInstructionIndexForTopUp = mDataSource.getNextSequenceID()
        }

        mDataSource.relayDrawAction(drawImagePortion)

        if (drawImagePortion.mIsTopUp) {

            mTemporalLayout.loadBlackboard(
                drawImagePortion.mImageUrl,
                (drawImagePortion.mImageWidth * scalingForVisiblePort).toInt(),
                (drawImagePortion.mImageHeight * scalingForVisiblePort).toInt(),
                mVisibleSize.width,
                SCDataModelBean.mOngoingCourse!!.mBlackboardLeftVal
            )
        } else {
            val scalingForVisiblePortFloat = scalingForVisiblePort.toFloat()
            val clearRect = RectF(
                drawImagePortion.mImageX * scalingForVisiblePortFloat,
                (drawImagePortion.mImageY + drawImagePortion.mTopIndex) * scalingForVisiblePortFloat,
                (drawImagePortion.mImageX + drawImagePortion.mImageWidth) * scalingForVisiblePortFloat,
                (drawImagePortion.mImageY + drawImagePortion.mTopIndex + drawImagePortion.mImageHeight) * scalingForVisiblePortFloat
            );

            val newClearRectPath: SCPathClearRect =
                SCPathClearRect(mBrushOption, drawImagePortion.mDrawPathID, clearRect);

            newClearRectPath.curVisibleSize = mNeedVisibleSize
            newClearRectPath.setDirtyFlag(true)
            // 注意 这里是按照mNeedVisibleSize渲染过后的拿去做new的，
            val newClearRectPathNeedSize = newClearRectPath.newClearRectNeedSize(
                mVisibleSize
            )

            // Only the converted copy goes into the reservoir.
            mDataSource.reservoirDrawingPaths().add(newClearRectPathNeedSize);

            // 每添加一次就重画一次
            mMainSketchDrawBoard.redrawPaths(
                mDataSource.reservoirDrawingPaths(),
                mTopOffset,
                false,
                true,
                mZoomedOffsetX,
                mZoomScale
            );

            val newDrawingElement =
                SCDrawingElement(SCDataModelBean.getNextEntityID(true))
            newDrawingElement.mElementType = 2;
            newDrawingElement.mTopLeftX =
                (drawImagePortion.mImageX * scalingForVisiblePort).toInt();
            newDrawingElement.mTopLeftY =
                ((drawImagePortion.mImageY + drawImagePortion.mTopIndex) * scalingForVisiblePort).toInt();
            newDrawingElement.mWidth =
                (drawImagePortion.mImageWidth * scalingForVisiblePort).toInt();
            newDrawingElement.mHeight =
                (drawImagePortion.mImageHeight * scalingForVisiblePort).toInt();
            newDrawingElement.mFileUrl = drawImagePortion.mImageUrl;
            newDrawingElement.mTitleText = null;

            newDrawingElement.mVisibleWidth = mNeedVisibleSize.width;
            newDrawingElement.mVisibleHeight = mNeedVisibleSize.height;


            mDataSource.reservoirBackgroundElements().add(newDrawingElement);

            // 重画背景层
            redrawBackgroundLayout(false);

            // 最后显式执行一次SAVE
            var mDrawSave: SCDrawingActionSave = SCDrawingActionSave();

            mDrawSave.mMaterialID = mMaterialID;
            mDrawSave.mPageNum = mPageNum;
            mDrawSave.mDrawPathID = 0L;

            mDrawSave.mOriginatorUserID = LoginManager.userId.toLong()

            internalDrawSave(mDrawSave, true);
        }

    }

    /**
     * Loads the video card from a queued action, switching page and scrolling first like the other
     * handlers; card and canvas sizes reach the temporal layout in on-screen units.
     */
    private fun internalPlayVideoCard(drawPlayVideoCard: SCDrawActionVideoCard) {

        adjustMaterialOrPage(drawPlayVideoCard)

        if (drawPlayVideoCard.mDrawingWidth <= 1) {

            return
        }

        val scalingForVisiblePort: Double =
            mNeedVisibleSize.width * 1.0 / drawPlayVideoCard.mDrawingWidth

        if (abs(drawPlayVideoCard.mTopIndex * scalingForVisiblePort - mTopOffset) > 1) {
            // 使用upDownAction把位置调整成这样

            var upDownAction: SCDrawingActionMoveUpDown = SCDrawingActionMoveUpDown();

            upDownAction.mMaterialID = drawPlayVideoCard.mMaterialID;
            upDownAction.mPageNum = drawPlayVideoCard.mPageNum;
            upDownAction.mTopOffset = drawPlayVideoCard.mTopIndex;
            upDownAction.mIsDeltaMode = false;
            upDownAction.mDrawingWidth = drawPlayVideoCard.mDrawingWidth;
            upDownAction.mDrawingHeight = drawPlayVideoCard.mDrawingHeight;

            upDownAction.mOriginatorUserID = drawPlayVideoCard.mOriginatorUserID;

            internalDrawUpDown(upDownAction)
        }

        mTemporalLayout.loadVideoCard(
            drawPlayVideoCard.mImageUrl,
            drawPlayVideoCard.mBaseUrl,
            (drawPlayVideoCard.mDrawingWidth * scalingForVisiblePort).toInt(),
            (drawPlayVideoCard.mDrawingHeight * scalingForVisiblePort).toInt(),
            mVisibleSize.width,
            mVisibleSize.height,
            SCDataModelBean.mOngoingCourse!!.mBlackboardLeftVal
        )

    }

    /**
     * Relays, removes the blackboard overlay and stamps the course with the time it was pulled
     * down.
     */
    private fun internalPullDownBlackBoard(actionPull: SCDrawActionEraseBlackBoard) {

        mDataSource.relayDrawAction(actionPull)

        mTemporalLayout.removeBlackboard()

        // 记录黑板被拉下的时间戳
        SCDataModelBean.mOngoingCourse!!.mMaxBlackboardPulledDown =
            SCDataModelBean.getTimeStampSince20190501()

    }

    /**
     * @param actionZoom: SCDrawingActionPageZoom <br></br>
     * 缩放操作，同时会调整偏移量，缩放系数限制在mMinScalingRatio和mMaxScalingRatio之间 <br></br>
     * actionZoom.mZoomScale是缩放系数的一百万倍 <br></br>
     */
    private fun internalZoom(actionZoom: SCDrawingActionPageZoom) {

        // Zooms around an anchor. The requested factor multiplies the current zoom and is clamped
        // to the allowed range, and changes under 0.01 are ignored. Offsets move so the anchor
        // stays in place, then the layers are redrawn and an absolute move runs for the new top.
        if (actionZoom.mZoomScale == 1000000) {
            return
        }

        // Example: zoom 1.5 and a request of 2000000 ask for 3.0, which the default maximum cuts
        // to 2.0, so the scaling factor is about 1.33.
        val targetZoomScale =
            min(
                max(
                    mZoomScale * (actionZoom.mZoomScale / 1e6).toFloat(),
                    mMinScalingRatio
                ),
                mMaxScalingRatio
            )

        if (abs(targetZoomScale - mZoomScale) < 0.01) {
            return
        }

        val scalingFact = targetZoomScale / mZoomScale

        mZoomScale = targetZoomScale;

        // 调整水平偏移量

        val scalingForVisiblePort: Double =
            mVisibleSize.width * 1.0 / actionZoom.mDrawingWidth;

        val anchorPointOffsetRelativeToOriginalCenter =
            actionZoom.mAnchorPointX * scalingForVisiblePort

        // Keeps the anchor fixed: offset 0, anchor 300 and factor 2 give 300, and the result is
        // then clamped to 0 and to width * (zoom - 1).
        mZoomedOffsetX =
            ((mZoomedOffsetX + anchorPointOffsetRelativeToOriginalCenter) * scalingFact - anchorPointOffsetRelativeToOriginalCenter).toInt()

        if (mZoomedOffsetX < 0) {
            mZoomedOffsetX = 0
        }

        val maxZoomedOffsetX =
            (mVisibleSize.width * (mZoomScale - 1.0)).toInt()

        if (mZoomedOffsetX > maxZoomedOffsetX) {
            mZoomedOffsetX = maxZoomedOffsetX
        }

        // 调整垂直偏移量

        val anchorPointPointYOffsetRelativeToOriginalCenter =
            actionZoom.mAnchorPointY * scalingForVisiblePort

        // The anchor's vertical shift, (factor - 1) times its position, is divided by the new zoom
        // and added to the top: anchor 300 and factor 2 give 300, so at zoom 2 the top moves down
        // 150.
        val upDown =
            ((scalingFact * anchorPointPointYOffsetRelativeToOriginalCenter) - anchorPointPointYOffsetRelativeToOriginalCenter).toInt()

        mTopOffset += (upDown / mZoomScale).toInt()

        if (mTopOffset < 0) {
            mTopOffset = 0
        }

        // 调整滚动内容的大小
        adjustScrollContents()

        // 重画所有路径
        mMainSketchDrawBoard.redrawPaths(
            mDataSource.reservoirDrawingPaths(),
            mTopOffset,
            false,
            true,
            mZoomedOffsetX,
            mZoomScale
        );

        // 显示缩放百分比
        this.mTemporalLayout.showPercentageLabel(
            this.mZoomScale
        );

        // 更改完内部参数后，就重画一下背景层和前景层
        // 重画背景层
        redrawBackgroundLayout(false)

        // 重画前景层
        redrawForegroundLayout(false)

        // 最后发送一次偏移量发生变化的指令

        var deltaAction: SCDrawingActionMoveUpDown = SCDrawingActionMoveUpDown();

        // The drawing width equals the canvas width, so internalDrawUpDown uses a factor of 1 and
        // keeps this top as it is.
        deltaAction.mMaterialID = mMaterialID;
        deltaAction.mPageNum = mPageNum;
        deltaAction.mTopOffset = mTopOffset; // 顶部是Y值

        deltaAction.mTotalSum = mTopOffset;

        deltaAction.mDeltaOffsetX = 0;
        deltaAction.mDeltaOffsetY = 0;
        deltaAction.mIsDeltaMode = false // false代表在Y轴的偏移值是绝对值
        deltaAction.mDrawingWidth = mVisibleSize.width;
        deltaAction.mDrawingHeight = mVisibleSize.height;

        deltaAction.mOriginatorUserID = LoginManager.userId.toLong()

        this.internalDrawUpDown(deltaAction)

        this.mDataSource.relayDrawAction(deltaAction)

        // 在主线程上滚动到新的偏移量
        val offsetYBaseOnNeedVisibleHeight =
            (mNeedVisibleSize.width.toFloat() / mVisibleSize.width * mTopOffset)
        // Same pixel conversion as in internalDrawUpDown, recomputed after the move.
        Handler(Looper.getMainLooper())
            .post {
                mScrollBoard.scrollTo(
                    mZoomedOffsetX,
                    (offsetYBaseOnNeedVisibleHeight * mZoomScale).toInt()
                )
                mBackImageLayout.mIsNeedRefreshSnap = true
                mMainSketchDrawBoard.mIsNeedRefreshSnap = true
                repositionTemporalDrawing(
                    mZoomedOffsetX,
                    (offsetYBaseOnNeedVisibleHeight * mZoomScale).toInt()
                )
            }
    }

    /**
     * 重画背景层 <br></br>
     *
     * @param removeViews 是否首先删除所有的View，再增加需要显示的View
     */
    fun redrawBackgroundLayout(removeViews: Boolean) {

        // The background is redrawn first and the scroll content resized after it, so the new
        // image heights count.
        this.mBackImageLayout.redrawBackgroundLayout(
            removeViews,
            this.mZoomScale,
            this.mDataSource,
            this.mNeedVisibleSize
        )

        // 调整ContentView 和 Parent的大小
        adjustScrollContents();
    }

    /**
     * 重画前景层 <br></br>
     *
     * @param removeViews 是否首先删除所有的View，再增加需要显示的View
     */
    private fun redrawForegroundLayout(removeViews: Boolean) {

        // Here the content is resized before the foreground is redrawn.
        adjustScrollContents(); // 调整ContentView 和 Parent的大小

        this.mForegroundImageLayout.redrawForegroundLayout(
            removeViews,
            mZoomScale,
            mDataSource,
            mNeedVisibleSize
        );
    }

    /**
     * 获取所有背景图片，单张图片高度的最大值，主要用于限制一个用户能看到的在ChildLayout上的最大高度
     */
    val maxSingleHeightOfBackgroundImage: Int
        get() {
            // 0 when there are no background elements, so callers fall back to the screen height.
            var ret = 0
            for (item in mDataSource.reservoirBackgroundElements()) {
                ret = max(ret, item.mHeight)
            }
            return ret
        }

    /**
     * 获取所有背景图片，垂直偏移量的最大值，也就是y+高度中取最大的，主要用于限制一个用户能看到的在ChildLayout上的最大高度
     */
    val maxYOfBackgroundImages: Int
        get() {
            // Bottom edge of the lowest background element in canvas units, 0 when there is none.
            var ret = 0
            for (item in mDataSource.reservoirBackgroundElements()) {
                ret = max(ret, item.mTopLeftY + item.mHeight)
            }
            return ret
        }

    /**
     * 获取所有前景图片，垂直偏移量的最大值，也就是y+高度中取最大的，主要用于限制一个用户能看到的在ChildLayout上的最大高度
     */
    val maxYOfForegroundImages: Int
        get() {
            // Same as maxYOfBackgroundImages, for foreground elements.
            var ret = 0
            for (item in mDataSource.reservoirForegroundElements()) {
                ret = max(ret, item.mTopLeftY + item.mHeight)
            }
            return ret
        }

    /**
     * Largest top offset allowed: with a tallest image of 600 and 20 screens it is 11400 at zoom 1
     * and 11700 at zoom 2.
     */
    val yMaxTopOffsetLimit: Float
        get() = (max(maxSingleHeightOfBackgroundImage, mVisibleSize.height) * mMaxNumberOfScreen * mZoomScale - mVisibleSize.height) / mZoomScale

    /**
     * 更新scrollContents的大小，取mTopOffset、最后的绘制偏移量以及前景、背景图片的最大Y值中最大者来做限制
     */
    private fun adjustScrollContents() {
        // Content height in canvas units is the largest of the current or last offset plus two
        // screens and the lowest foreground or background bottom plus one screen. With offsets of
        // 0 and a screen 600 tall that is 1200, which becomes 1800 pixels when the on-screen width
        // is 1.5 times the canvas width. The layers are resized only when this size exceeds the
        // scroll layout in width or height.
        val drawHeight: Int

        drawHeight = max(
            max(
                max(
                    mTopOffset, mDataSource.lastDrawingOffset()
                ) + mVisibleSize.height * 2, maxYOfForegroundImages + mVisibleSize.height
            ), maxYOfBackgroundImages + mVisibleSize.height
        )

        val heightVisible =
            (mNeedVisibleSize.width.toFloat() / mVisibleSize.width * drawHeight).toInt()

        val totalWidth = (mNeedVisibleSize.width * mZoomScale)
        val totalHeight = (heightVisible * mZoomScale)

        if (totalWidth > mScrollLayout.width || totalHeight > mScrollLayout.height) {

            mScrollLayout.adjustSize(
                (mNeedVisibleSize.width * mZoomScale).toInt(),
                (heightVisible * mZoomScale).toInt()
            )

            mBackImageLayout.adjustSize(
                (mNeedVisibleSize.width * mZoomScale).toInt(),
                (heightVisible * mZoomScale).toInt()
            )

            mMainSketchDrawBoard.adjustSize(
                (mNeedVisibleSize.width * mZoomScale).toInt(),
                (heightVisible * mZoomScale).toInt()
            )

            mForegroundImageLayout.adjustSize(
                (mNeedVisibleSize.width * mZoomScale).toInt(),
                (heightVisible * mZoomScale).toInt()
            )

        }

    }


    private fun adjustMaterialOrPage(drawAction: SCDrawingAction) {
        // Brings the manager to the action's material and page before drawing; the turn runs
        // directly, without going through the queue.
        if (drawAction.mMaterialID != mMaterialID) {
            val drawSelectMaterial = SCDrawingActionSelectMaterial()
            drawSelectMaterial.mMaterialID = drawAction.mMaterialID
            drawSelectMaterial.mOriginatorUserID = drawAction.mOriginatorUserID
            internalSelectMaterial(drawSelectMaterial)
        }
        if (drawAction.mPageNum != mPageNum) {
            val drawTurnPage = SCDrawingActionTurnPage()
            drawTurnPage.mMaterialID = drawAction.mMaterialID
            drawTurnPage.mPageNum = mPageNum
            drawTurnPage.mToPresentingPageNum = drawAction.mPageNum
            internalDrawTurnPage(drawTurnPage)
        }
    }


    fun getMaxDrawingYOffset(): Int {
        // Lowest bottom edge among committed paths and background elements, in canvas units, 0
        // when both are empty; sendContentToRemote places file images from here down.
        var maxYOffset = 0
        for (path in mDataSource.reservoirDrawingPaths()) {
            if (path is SCPathLine) {
                if (maxYOffset < path.maxY) {
                    maxYOffset = path.maxY
                }
            } else if (path is SCPathCalligraphy) {
                if (maxYOffset < path.maxY) {
                    maxYOffset = path.maxY
                }
            } else if (path is SCPathCircle) {
                if (maxYOffset < path.rectF.bottom) {
                    maxYOffset = path.rectF.bottom.toInt()
                }
            } else if (path is SCPathImage) {
                if (maxYOffset < path.rectF.bottom) {
                    maxYOffset = path.rectF.bottom.toInt()
                }
            }
        }

        for (element in mDataSource.reservoirBackgroundElements()) {
            if (maxYOffset < element.mTopLeftY + element.mHeight) {
                maxYOffset = element.mTopLeftY + element.mHeight
            }
        }

        return maxYOffset
    }

    /*-------------------------- 画布清理 --------------------------*/

    fun cleanSketchView() {
        // Clears undo snapshots and blanks the main board with a complete refresh; the reservoir
        // itself is not changed here.
        mSaveRestoreManager.clearStack()
        mMainSketchDrawBoard.redrawPaths(
            ArrayList(),
            mTopOffset,
            isCompleteRefresh = true,
            mandatory = true,
            zoomedOffsetX = mZoomedOffsetX,
            zoomScale = mZoomScale
        )
    }

    /**
     * The temporal board is sized to the on-screen area and placed at the scroll position, so it
     * covers exactly the visible window.
     */
    private fun repositionTemporalDrawing(xOffset: Int, yOffset: Int) {
        val layoutParams = RelativeLayout.LayoutParams(
            mNeedVisibleSize.width, mNeedVisibleSize.height
        )
        layoutParams.leftMargin = xOffset
        layoutParams.topMargin = yOffset
        mTemporalSketchDrawBoard.layoutParams = layoutParams
    }

    private fun findRightForegroundElement(elementID: Long): SCDrawingElement? {
        // First element with a matching tag, or null.
        for (element in mDataSource.reservoirForegroundElements()) {
            if (element.mTag == elementID) {
                return element
            }
        }
        return null
    }

    /**********************播放视频卡*****************************/
    fun playVideoCard(videoUrl: String, baseUrl: String) {
        // Records the path ID and the fixed top index in the shared play-card bean, creating it
        // when absent, then queues the card action in wire units at the current zoom with the
        // current offset times four.
        val drawPathID = SCDataModelBean.getNextEntityID(true)
        if (SCDataModelBean.mPlayCardBean == null) {
            SCDataModelBean.mPlayCardBean = PlayCardBean()
        }

        SCDataModelBean.mPlayCardBean?.mPlayerDrawPathId = drawPathID
        SCDataModelBean.mPlayCardBean?.mPlayerTopIndex = VIDEO_CARD_INDEX

        queueDrawingPlayVideoCard(
            mMaterialID,
            mPageNum,
            (mVisibleSize.width * mZoomScale * 4).toInt(),
            (mVisibleSize.height * mZoomScale * 4).toInt(),
            mTopOffset * 4,
            LoginManager.getUserId().toLong(),
            drawPathID,
            videoUrl,
            listOf(),
            baseUrl
        )
    }

    fun onVideoCardResume() {
        getVideoCard()?.backToResume()
    }

    fun onVideoCardPause() {
        getVideoCard()?.backToPause()
    }

    fun releaseVideoCard() {
        getVideoCard()?.release()
    }

    fun playPPTVideoFragment(action: SCStatusActionVideoPPT): SCStatusActionVideoPPT {
        // Layer size in wire units at the current zoom; the element takes the full layer width and
        // the PPT view's height-to-width ratio, so a 4000 layer and an 800 by 450 view give 2250.
        // Without a view the element size is left as passed in.
        action.layerWidth = (mVisibleSize.width * mZoomScale * 4).toInt()
        action.layerHeight = (mVisibleSize.height * mZoomScale * 4).toInt()
        val pptPlayView = mBackImageLayout.getPPTPlayView()
        pptPlayView?.let {
            action.elementWidth = action.layerWidth
            action.elementHeight =
                (action.layerWidth * (pptPlayView.height / pptPlayView.width.toDouble())).toInt()
        }
        action.elementOriginX = 0
        action.elementOriginY = 0
        return action
    }

        /**
         * Waiting codes kept in mCurrWaitingCode: shadeTimerExpired and binaryFileUploadFailure
         * branch on 0 to 2, and changeShape passes 3 to its shade; VIDEO_CARD_INDEX is the top
         * index that playVideoCard stores in the play-card bean.
         */
        companion object {
            const val WAITING_NONE = -1
            const val WAITING_UPLOAD_BLACKBOARD = 0
            const val WAITING_UPLOAD_PASTE = 1
            const val WAITING_UPLOAD_BACKGROUND_PHOTO = 2
            const val WAITING_REVOKE_STUDENT_WRITING = 3
            const val WAITING_EXIT_NO_STUDENT = 4
            const val WAITING_TEACHER_TURN_PAGE = 5
            private const val VIDEO_CARD_INDEX = 3

    }
}
