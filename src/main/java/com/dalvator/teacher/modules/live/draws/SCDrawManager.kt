package com.dalvator.teacher.modules.live.draws

import android.content.res.Resources
import android.graphics.Rect
import android.util.Size
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.communications.SCPreSendingBaseBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingAction
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawFacility
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeAbstract
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeFreeDraw
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout

class SCDrawManager {

    //是否在等待
    var mCurrWaitingCode = WAITING_NONE
    private var mPostImageInBack = false
    var mOnStageTeacherRect: Rect? = null
    private var mIsRevokingStudentWriting = false
    var mOnStageTeacherView: SCSingleUserLayout? = null
    var mOnStageTeacherViewRotateCameraRect: Rect? = null
    var mOnStageStudentViewList =  ArrayList<Triple<SCSingleUserLayout, Rect, Long>>(4)

    /**
     * Every lateinit field is assigned only in init; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mDataSource: SCDrawDataSourceInterface
    lateinit var mTemporalLayout: SCDrawTemporalLayout
    lateinit var mTemporalSketchDrawBoard: SCDrawTemporalView

    lateinit var mAllUpStudentBt: TextView
    lateinit var mAllDownStudentBt: TextView

    var mDrawFacility = SCDrawFacility()
    var mMaterialID = 0L
    var mPageNum = 0
    var mCurrentDrawingPathID = 0L
    private var mArrayOfPendingDrawingActions = ArrayList<SCDrawingAction>()
    private var mArrayOfPathsNotYetCommitted = ArrayList<SCPath>()
    private var mSaveRestoreManager = SCDrawSaveRestoreManager()
    private var mHashPeerSendTasks = HashMap<String, SCPreSendingBaseBean>()
    private var mNumOfPageFlipped = 0
    var mZoomedOffsetX = 0


    /**
     * 需要显示的白板实际大小
     */
    var mNeedVisibleSize = Size(0, 0)

    private var mCroppedImageRect: Rect? = null
    private var mCroppedImageFilePath: String? = null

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
    var mBrushOption: SCBrushOpt = SCBrushOpt(mode = SCBrushMode.LINE, color = SCBrushColor.SCBrushColor0, widthType = SCBrushWidthType.BRUSH_WIDTH_NORMAL)
    private var mCroppedImageFormat: Int = 1
    private var mCroppedImageWaitingTime: Long = 3000L

    /**
     * Converted from 40dp to pixels when the manager is constructed, so the application context
     * must already exist.
     */
    val mNameTagHeight = DisplayUtils.dp2px(DalvaTorApplication.appContext, 40f)

    private var mLayoutDrawType = SCLayoutDrawType.LIVE

    var mTopOffset: Int = 0

    // 現在のスクロール位置を送信用の上端オフセットとして返す
    private val curSendTopOffset: () -> Int = { mScrollBoard.scrollY }

    private val arrayOfEraserNotCommit = ArrayList<SCPath>()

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

        // Set first because the temporal layout below is given this draw type.
        mLayoutDrawType = layoutDrawType
        // ・資料データソースの設定
        this.mDataSource = dataSource
        // ・アンドゥ・リドゥ機能の初期化
        mSaveRestoreManager.clearStack()
        // ・描画関係の設定クラスの初期化
        val scrollLayoutContext = scrollLayout.context
        // The facility is set up before the temporal and main boards receive it, since both share
        // this same instance.
        mDrawFacility.init(scrollLayoutContext)
        // ・送信タスクのクリア
        mHashPeerSendTasks.clear()
        // Send tasks and the page-flip count are reset so a repeated init starts from a clean
        // state.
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
        // curSendTopOffset reads this view's scrollY, so it fails until this assignment has run.
        this.mScrollBoard = scrollBoard


        // ・作業エリアのキャンバスの基本縦の高さをセット
        this.mMaxNumberOfScreen = maxScreenMultiple
        // Values below 1 are raised to 1, so a multiple of 0.5 becomes 1.0 and the canvas is never
        // less than one screen.
        if (this.mMaxNumberOfScreen < 1.0) {
            this.mMaxNumberOfScreen = 1.0f
        }
        //比例要处在一个范围内
        if(0.1 < minScalingRatio && minScalingRatio <= maxScalingRatio){
            // Both ratios are taken only when min is above 0.1 and not above max; otherwise, as
            // with (0.05, 2.0) or (1.5, 1.2), the values already held stay, which are 1.0 and 2.0
            // on a fresh instance.
            this.mMinScalingRatio = minScalingRatio
            this.mMaxScalingRatio = maxScalingRatio
        }

        // ・作業エリアのキャンバスの表示大きさをセット
        this.mNeedVisibleSize = visibleSize
        this.mVisibleSize = visibleSize

        // ・メイン描画エリアの設定
        this.mMainSketchDrawBoard = mainDrawBoard
        // Relies on mVisibleSize being assigned just above; moving this call earlier would pass
        // the size from the previous init or the default.
        this.mMainSketchDrawBoard.init(this.mDrawFacility, mVisibleSize)

        // ・キャンバス大きさの初期化
        adjustScrollContents()

        // ・一時描画エリアの位置を再設定
        repositionTemporalDrawing(0, 0)
    }

        /**
         * WAITING_NONE is -1 to stay apart from the real waiting codes 0 to 5.
         */
        companion object {
            const val WAITING_NONE = -1
            const val WAITING_UPLOAD_BLACKBOARD = 0
            const val WAITING_UPLOAD_PASTE = 1
            const val WAITING_UPLOAD_BACKGROUND_PHOTO = 2
            const val WAITING_REVOKE_STUDENT_WRITING = 3
            const val WAITING_EXIT_NO_STUDENT = 4
            const val WAITING_TEACHER_TURN_PAGE = 5

    }
}
