/*
 * Records the area of this layout as video and composes still pictures from the same parts. A
 * lazily built SCLiveRecorderManager receives each part as a FrameComponent, a bitmap paired with
 * a target Rect: the teacher's camera or placeholder image, the whiteboard, and the student-head
 * tiles. After init and once the view is attached, nested start/stop calls are counted. The real
 * start launches a 10-per-second main-thread loop that snapshots the whiteboard, sizes the
 * recording to even dimensions, starts the recorder and hooks up audio. Cached rectangles are
 * recomputed only after needCalcRect, updateTeacherVideoState or setTeacherIsOnStage mark them
 * dirty.
 */
package com.dalvator.teacher.modules.live.liverecord

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Size
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.mediakit.video.FrameComponent
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.broadcast.SCBroadCastPropertyService
import com.dalvator.teacher.modules.live.broadcast.SCLiveBroadCastActivity
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import com.dalvator.teacher.modules.live.userlist.SCUserListLayout
import com.dalvator.teacher.modules.live.videoprocess.SCCameraByteDataListener
import com.dalvator.teacher.modules.tool.ScreenshotUtils
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.videoedit.rtmp.RTMPStreamMuxer
import java.io.File
import java.lang.ref.WeakReference

/**
 * Camera frames arrive through the SCCameraByteDataListener callbacks: newBitmapComing copies them
 * into the teacher bitmap, and onCameraStop does nothing.
 */
class SCRecordRelativeLayout : RelativeLayout, SCCameraByteDataListener {


    /**
     * 标示录屏状态 是否真正在录屏
     */
    private var mIsReallyRecording = false
    /**
     * 是否初始化
     */
    private var mIsInit = false
    /**
     * The manager holds this layout only through a WeakReference. It is built on first touch, so
     * assigning mProgressNotifyFunc or calling init creates it.
     */
    private val mLayoutRecorder: SCLiveRecorderManager by lazy {
        SCLiveRecorderManager(WeakReference(this))
    }
    /**
     * 中间回调函数
     */
    var mProgressNotifyFunc: ((String) -> Unit)? = null
        set(value) {
            // The setter keeps the callback here and also forwards it to the recorder, which
            // supplies the progress strings.
            field = value
            mLayoutRecorder.progressNotifyFunc = value
        }
    /**
     * Counts the start calls that have not yet been stopped. For example, start, start, stop
     * leaves 1, so that stop only calls cutVideo. Recording really stops only when the count falls
     * to 0 or below.
     */
    private var mStartCount = 0
    /**
     * Copied into the recorder on every start and stop.
     */
    private var mIsUserControlRecording = false

    /**
     * Holds one of the RECORD_MODE_* constants. It selects how teacherVideoRect and drawViewRect
     * place their parts.
     */
    private var mCurRecordMode = RECORD_MODE_NORMAL

    /**
     * While true, the teacher rect is shifted right by the drawing layout's left edge and is
     * recomputed on every getLeftComponent call. Full-screen video mode forces it back to false.
     */
    private var mIsTeacherOnStage = false

    /**
     * Both service references are set in init. mPropertyInfo supplies mRealTimeManager for audio
     * registration and receives mIsRecording after a retry.
     */
    private var mLiveMethodInfo: SCLiveBroadCastActivity.SCBroadCastMethodService? = null

    internal var mPropertyInfo: SCBroadCastPropertyService? = null

    /**
     * 学生自己上台回调
     */
    private var mIsWonderfulBgRecording: Boolean = false
    /**
     * Read only by the capture handler, and only while mIsWonderfulBgRecording is true. It yields
     * the head bitmap and its rect in unscaled view coordinates.
     */
    private var mStudentHeadBitmapProvider: (() -> Pair<Bitmap?, Rect>)? = null
    /**
     * Called by reallyStop with the recorder's final record time, after stopRecord.
     */
    var onStopCallbackFunc: ((Long) -> Unit)? = null

    /**
     * 定时获取白板内容的handler
     */
    private var mRightBitmapGetHandler: RightBitmapGetHandler? = null


    /**
     * 绘图板bitmap
     */
    private var rightComponentBitmap: Bitmap? = null

    /**
     * 左侧画面位置
     */
    private var leftRect: Rect? = null

    /**
     * 绘图板位置
     */
    private var rightRect: Rect? = null


    /**
     * 录屏布局状态参数
     */
    private var mNeedCalcDrawRect = true
    /**
     * These are dirty flags. getRightComponent and getLeftComponent recompute their Rect only
     * while the matching flag is set, then clear it.
     */
    private var mNeedCalcVideoRect = true


    /**
     * 保存录屏到文件的地址和文件名
     */
    private val mSaveFile: File by lazy {
        // Because the value is lazy, the timestamp in a record-course directory is fixed at first
        // access, which init triggers. Later calls to getCurrentSaveFileDir and the toast reuse
        // the same path.
        if (SCDataModelBean.isRecordCourse()) {
            FileUtils.getRecordCourseSaveSingleDir(System.currentTimeMillis().toString())
        } else {
            FileUtils.getRecordSaveDir("live")
        }
    }

    /**
     * 当前录屏尺寸大小
     */
    private var mRecordSize: Size = Size(width, height)
    /**
     * Recorded width divided by view width, so it is 1.0 unless the width is odd. For example, a
     * 1081 px view records 1080 px, giving 0.99907. Teacher and head rects are multiplied by it.
     */
    private var mRecordRatio: Double = 1.0


    /**
     *teacher数据
     */
    private var leftComponentBitmap: Bitmap? = null

    /**
     * Teacher image used while the camera is off (mTeacherVideoState false). It is filled by
     * newBitmapComingTeacherImg.
     */
    private var leftComponentBitmap2: Bitmap? = null
    private var mCanvas: Canvas? = null

    private var mCanvas2: Canvas? = null
    /**
     * When true, getLeftComponent returns the camera bitmap; when false, the teacher image bitmap.
     */
    private var mTeacherVideoState = true


    private var mBitmapPaint: Paint = Paint(0)
    /**
     * Limits copying of camera frames. getLeftComponent sets it, and newBitmapComing clears it
     * after drawing. While recording, at most one camera frame is copied per read of the left
     * component.
     */
    private var mIsNeedDrawBitmap: Boolean = true

    private var mBitmapPaint2: Paint = Paint(0)

    /**
     * Rebuilt from scratch on each capture tick, and left null unless the head provider yields a
     * bitmap.
     */
    private var mStudentHeadFrameComponent: FrameComponent? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting defers the flag until the attach pass has finished. reallyStart throws while the
        // flag is false, so start must wait until after that.
        post {
            mIsInit = true
        }
    }

    /**
     * Rounds each side down to an even number, for example 1081x721 becomes 1080x720. Encoders
     * using 4:2:0 chroma subsampling commonly need even sizes.
     */
    private fun calcCurRecordSize(): Size {
        var recordWidth = width
        if (recordWidth % 2 != 0) {
            recordWidth -= recordWidth % 2
        }

        var recordHeight = height
        if (recordHeight % 2 != 0) {
            recordHeight -= recordHeight % 2
        }
        return Size(recordWidth, recordHeight)
    }

    /**
     * A retry path used only when the teacher's video is muted. It shows progress, reloads the RTC
     * engine, waits 1 s on the main looper, then calls start again. Otherwise a dialog asks the
     * user to turn off the camera. This path requires an ongoing course because of the !! on
     * mOngoingCourse.
     */
    fun onOpenMediaCodecError() {
        val curCourse = SCDataModelBean.mOngoingCourse!!
        if (curCourse.mTeacherVideoMuted) {
            (context as SCLiveBroadCastActivity).showProgress()
            mLiveMethodInfo?.tryReloadRtcEngine {
                Handler(Looper.getMainLooper()).postDelayed({
                    Logger.d("try recorder")
                    val recording = start()
                    (context as SCLiveBroadCastActivity).hideProgress()
                    if (recording) {
                        // Marks the property service as recording, so its state matches the
                        // restarted recorder.
                        mPropertyInfo?.mIsRecording = true
                    }
                }, 1000)
            }
        } else {
            SingleButtonDialog(context as SCLiveBroadCastActivity, "", "由于设备限制，请关闭摄像头之后再尝试录制", "知道了", false, null)
        }

    }

    /**
     * Must run before start. It stores the services, gives the recorder the save directory and a
     * file-name prefix of userId_courseId_scheduleId_, and creates a 100x100 placeholder teacher
     * bitmap.
     */
    fun init(courseId: String, courseScheduleId: String, methodInfo: SCLiveBroadCastActivity.SCBroadCastMethodService, propertyService: SCBroadCastPropertyService) {
        mLiveMethodInfo = methodInfo
        mPropertyInfo = propertyService


        // Reading mSaveFile here fixes its lazy path, including the timestamp for record courses.
        mLayoutRecorder.initLayoutRecorder(
            mSaveFile.path,
            LoginManager.getUserId() + "_" + courseId + "_" + courseScheduleId + "_"
        )

        // 生成“虚拟视频”bitmap
        leftComponentBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_4444)
    }

    fun setOutputUrl(url: String) {
        mLayoutRecorder.mOutUrl = url
    }

    fun setCourseName(courseName: String) {
        mLayoutRecorder.setSuffix(courseName)
    }

    fun updateRecordTime(recordedTime: Long) {
        mLayoutRecorder.updateRecordTime(recordedTime)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing queued messages and dropping the field ends the capture loop, because the loop
        // reschedules itself only through this field.
        mRightBitmapGetHandler?.removeCallbacksAndMessages(null)
        mRightBitmapGetHandler = null
        // The audio observer is removed only when a recording with an audio recorder is running,
        // which is the case in which reallyStart registered it.
        if (mLayoutRecorder.isRecording && mLayoutRecorder.wujiAudioRecorder != null && mPropertyInfo?.mRealTimeManager != null) {
            mPropertyInfo!!.mRealTimeManager!!.unregisterAudioObserver()
        }
        // The view is detached from the recorder before the recorder is released.
        mLayoutRecorder.detachRecordView()
        mLayoutRecorder.release()
    }

    /**
     * Each call raises mStartCount. If a recording is already running, cutVideo is called instead
     * of a new start. Returns true in both branches. reallyStart throws if the layout is not yet
     * initialised.
     */
    fun start(rtmpPushCallBack: RTMPStreamMuxer.PushCallBack? = null): Boolean {
        mStartCount++
        mIsUserControlRecording = true
        mLayoutRecorder.isUserControlRecording = mIsUserControlRecording
        if (mIsReallyRecording) {
            mLayoutRecorder.cutVideo()
            return true
        }
        reallyStart(rtmpPushCallBack)
        return true
    }

    fun stop() {
        mIsUserControlRecording = false
        mLayoutRecorder.isUserControlRecording = mIsUserControlRecording
        // stop lowers the count that start raised. While the count is still positive, only
        // cutVideo runs.
        mStartCount--
        if (mStartCount > 0) {
            mLayoutRecorder.cutVideo()
        } else {
            reallyStop()
        }


        // The save-path toast is shown for live, non-web courses, or when there is no ongoing
        // course. It is shown even when the count stays positive.
        if (!SCDataModelBean.isRecordCourse() && (SCDataModelBean.mOngoingCourse == null || !SCDataModelBean.mOngoingCourse!!.isWebCourse())) {
            //录播不提示
            ToastUtils.showToast("录音文件保存在了${mSaveFile.path}", Toast.LENGTH_LONG)
        }
    }

    /**
     * The order matters. The attach check comes first. The capture loop is queued before the size
     * is fixed. The drawing layout's buffer matches the record size before the recorder starts.
     * The audio observer is registered last, because wujiAudioRecorder is read only after
     * startRecord.
     */
    private fun reallyStart(callback: RTMPStreamMuxer.PushCallBack?) {
        if (!mIsInit) {
            throw RuntimeException("未初始化...")
        }
        mIsReallyRecording = true
        if (mRightBitmapGetHandler == null) {
            mRightBitmapGetHandler = RightBitmapGetHandler()
        }
        // This queues the first capture on the handler's looper with no delay. Each later tick
        // reschedules itself every 100 ms.
        mRightBitmapGetHandler!!.sendEmptyMessage(MSG_GET_RIGHT_BITMAP)

        mRecordSize = calcCurRecordSize()
        // For example, a 1081 px wide view gives 1080 / 1081 = 0.99907.
        mRecordRatio = 1.0 * mRecordSize.width / width


        // The whiteboard is drawn into a buffer of the same even size as the video frame.
        findViewById<SCDrawLayout>(R.id.drawingLayout).setBufferBitmapSize(mRecordSize)
        mLayoutRecorder.startRecord(mRecordSize.width, mRecordSize.height, callback)
        if (mLayoutRecorder.wujiAudioRecorder != null && mPropertyInfo?.mRealTimeManager != null) {
            mPropertyInfo!!.mRealTimeManager!!.registerAudioObserver(mLayoutRecorder.wujiAudioRecorder!!)
        }
    }

    /**
     * The flag is cleared before the early return, so the next start goes through reallyStart. If
     * the recorder is not recording, the callback, audio unregistering and handler shutdown below
     * are all skipped.
     */
    private fun reallyStop() {
        mIsReallyRecording = false
        if (!mLayoutRecorder.isRecording) {
            return
        }
        mLayoutRecorder.stopRecord()
        if (mLayoutRecorder.wujiAudioRecorder != null && mPropertyInfo?.mRealTimeManager != null) {
            mPropertyInfo!!.mRealTimeManager!!.unregisterAudioObserver()
        }



        // Runs after stopRecord, so it receives the time of the finished recording.
        onStopCallbackFunc?.invoke(mLayoutRecorder.getCurrentRecordTime())


        mRightBitmapGetHandler?.removeCallbacksAndMessages(null)
        mRightBitmapGetHandler = null
    }

    // 数据变化了，触发重新计算录像窗口各个部分位置
    fun needCalcRect(mode: Int? = null) {
        // A null mode keeps the current mode and only marks both rects dirty.
        mode?.let {
            mCurRecordMode = it
        }
        // Full-screen video ignores the teacher's on-stage offset.
        if (mCurRecordMode == RECORD_MODE_FULLSCREEN_VIDEO) {
            mIsTeacherOnStage = false
        }
        mNeedCalcDrawRect = true
        mNeedCalcVideoRect = true
    }

    /**
     * 主动获取录屏当前进度
     */
    fun getCurrentRecordTime(): String {
        // The time is formatted by the recorder.
        return mLayoutRecorder.getCurrentFormatedRecordTime()
    }

    /**
     * 当前是否正在录屏
     */
    fun isRecording(): Boolean = mLayoutRecorder.isRecording


    /**
     * Builds a still picture from fresh parts: the whiteboard snapshot, the teacher component and
     * the student tiles, added to the list in that order. Calling getLeftComponent here also sets
     * mIsNeedDrawBitmap and may recompute leftRect.
     */
    fun startScreenShot(): Bitmap? {
        val componentList: ArrayList<FrameComponent> = ArrayList<FrameComponent>()
        val componentView = drawViewComponent()
        val componentLeft = getLeftComponent()
        if (componentView != null) {
            componentList.add(componentView)
        }
        if (componentLeft != null) {
            componentList.add(componentLeft)
        }

        for (component in getStudentBitmap()) {
            componentList.add(component)
        }

        return ScreenshotUtils.startScreenshot(context as Activity, componentList)
    }


    private fun drawViewComponent(): FrameComponent? {
        // snapshotSelf returns null when no snapshot is available, and the whiteboard part is then
        // left out.
        val rightBitmap: Bitmap? = findViewById<SCDrawLayout>(R.id.drawingLayout).snapshotSelf()
        if (rightBitmap != null) {
            val drawLayout = findViewById<SCDrawLayout>(R.id.drawingLayout)
            val left = drawLayout.left
            val top = drawLayout.top
            val right = drawLayout.left + drawLayout.width
            val bottom = drawLayout.height + drawLayout.top
            // Uses the drawing layout's own bounds, unscaled by mRecordRatio, because screenshots
            // are at view size.
            val componentRect = Rect(0 + left, 0 + top, right, bottom)
            return FrameComponent(rightBitmap, componentRect)
        }

        return null
    }


/**
 * 获取白板右侧用户上下台头像
 */
private fun getStudentBitmap(): ArrayList<FrameComponent> {
    // Tiles that are not on stage are placed by grid arithmetic relative to the scrolled user
    // list. Tiles on stage use the rect they report themselves.
    var studentComponentList: ArrayList<FrameComponent> = ArrayList<FrameComponent>()

    var remoteUserViewsList: ArrayList<SCSingleUserLayout>? =
        findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.getArrayOfRemoteVideoView()
    // A null or empty remote-view list yields an empty list.
    if( null == remoteUserViewsList || remoteUserViewsList.isEmpty()) return studentComponentList

    val studentContainerLayout = findViewById<SCUserListLayout>(R.id.userListLayout).studentContainerLayout

    val onlinInfoView: TextView = findViewById<SCUserListLayout>(R.id.userListLayout).onlinInfoView
    // The height of the online-info view is the offset from the top of the list to the first row
    // of tiles.
    val studentHeight = onlinInfoView.height
    val scrollViewY = findViewById<SCUserListLayout>(R.id.userListLayout).scrollView.scrollY
    var drawLayoutLeft = 0
    // Only inside the broadcast activity is the canvas-panel left edge added to the rects of
    // on-stage heads.
    if( context is SCLiveBroadCastActivity){
        //在直播界面才判断大小
        val drawLayout = (context as SCLiveBroadCastActivity).findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer)
        drawLayoutLeft = drawLayout.left
    }
    for(index in remoteUserViewsList.indices){
        val userView: SCSingleUserLayout = remoteUserViewsList.get(index)

        // The top of the student container is added to every off-stage tile, which turns list
        // coordinates into this layout's coordinates.
        val stageHeight = studentContainerLayout.top
        if (!userView.mIsOnStage) {
            val componentRectLeft = userView.left
            val componentRectRight = userView.left + userView.width
            // The row is index / mCurColumnCount. For example, with studentHeight 40, tile height
            // 200, gap 10, 2 columns, index 5 and scrollY 100: row 2, so the top is 40 + 210 × 2 −
            // 100 = 360.
            val componentRectTop: Int = if(index/ findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mCurColumnCount == 0){
                //第一行
                studentHeight - scrollViewY

            }else{
                studentHeight + ((userView.height + SCDrawingDefines.remoteRemoteGap) * (index / findViewById<SCUserListLayout>(R.id.userListLayout).mUserListManager.mCurColumnCount)) - scrollViewY
            }
            val componentRectBottom = componentRectTop + userView.height

            val bitmap: Bitmap? = userView.getHeadBitmap().first
            // Tiles without a usable head bitmap are skipped.
            if( null == bitmap || bitmap!!.width <= 0 || bitmap.height <= 0 ) continue

            // A tile entirely below the visible top is added whole. A tile cut by the scroll edge
            // is cropped as described below. A tile with bottom at or above 0 is dropped.
            if(componentRectTop > 0){
                val componentRect = Rect( componentRectLeft, stageHeight  + componentRectTop, componentRectRight, stageHeight  + componentRectBottom)
                var studentComponent = FrameComponent(bitmap, componentRect)
                studentComponentList.add(studentComponent)
            }else if(componentRectBottom > 0){
                // The crop bitmap is only as tall as the visible part, and the source is drawn
                // shifted up by the hidden height, e.g. a 200 px tile with bottom 50 is drawn at y
                // = -150, leaving its last 50 px.
                val cropBitmap = Bitmap.createBitmap(userView.width, componentRectBottom, Bitmap.Config.ARGB_8888)
                val canvas: Canvas = Canvas(cropBitmap)
                canvas.drawBitmap(bitmap!!, 0f, (componentRectBottom - userView.height).toFloat(), null)
                canvas.save()
                canvas.restore()
                // The cropped tile starts at the container top and is as tall as its visible part.
                val componentRect = Rect( componentRectLeft, stageHeight  + 0, componentRectRight, stageHeight  + componentRectBottom)
                var studentComponent = FrameComponent(cropBitmap, componentRect)
                studentComponentList.add(studentComponent)
            }

        } else {
            // getHeadBitmap supplies both bitmap and rect. The rect object it returns is shifted
            // in place by drawLayoutLeft.
            val holderInfo = userView.getHeadBitmap()
            val holderRect = holderInfo.second
            holderRect.left = holderRect.left + drawLayoutLeft
            holderRect.right = holderRect.right + drawLayoutLeft
            var topBackBitmap = FrameComponent(holderInfo!!.first, holderRect)
            studentComponentList.add(topBackBitmap)
        }
    }
    return studentComponentList
}

    /**
     * 获取老师视频 位置信息
     */
    private fun teacherVideoRect(): Rect {
        // NORMAL and FULLSCREEN_DRAW scale the teacher view's rect by mRecordRatio.
        // FULLSCREEN_VIDEO fits the camera bitmap's aspect ratio inside the record size and
        // centres it. A missing view or bitmap gives an empty rect.
        var rect = Rect(0, 0, 0, 0)


        when (mCurRecordMode) {
            RECORD_MODE_NORMAL -> {
                val teacherView = findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
                if (null == teacherView) {
                    rect = Rect(0, 0, 0, 0)
                } else {
                    var left = teacherView.left * mRecordRatio
                    if (mIsTeacherOnStage) {
                        left += findViewById<SCDrawLayout>(R.id.drawingLayout).left * mRecordRatio.toFloat()
                    }
                    rect = Rect(
                        left.toInt(),
                        (teacherView.top * mRecordRatio).toInt(),
                        (left + teacherView.width * mRecordRatio).toInt(),
                        ((teacherView.top + teacherView.height) * mRecordRatio).toInt()
                    )
                }
            }
            RECORD_MODE_FULLSCREEN_VIDEO -> {
                if (null == leftComponentBitmap) {
                    rect = Rect(0, 0, 0, 0)
                } else {
                    var width = mRecordSize.width.toFloat()
                    // Fit to width first, and if too tall fit to height. For example, record
                    // 1280x720 with a 640x480 bitmap gives height 960, over 720, so the size
                    // becomes 960x720 at left 160, giving Rect(160,0,1120,720).
                    var height = width * (leftComponentBitmap?.height ?: 1) / (leftComponentBitmap?.width ?: 1)
                    if (height > mRecordSize.height) {
                        height = mRecordSize.height.toFloat()
                        width = height * (leftComponentBitmap?.width ?: 1) / (leftComponentBitmap?.height ?: 1)
                    }
                    val left = (mRecordSize.width - width) / 2
                    val top = (mRecordSize.height - height) / 2
                    rect = Rect(left.toInt(), top.toInt(), (left + width).toInt(), (top + height).toInt())
                }
            }
            RECORD_MODE_FULLSCREEN_DRAW -> {
                val teacherView = findViewById<SCUserListLayout>(R.id.userListLayout).teacherLayout
                if (null == teacherView) {
                    rect = Rect(0, 0, 0, 0)
                } else {
                    var left = teacherView.left * mRecordRatio
                    if (mIsTeacherOnStage) {
                        left += findViewById<SCDrawLayout>(R.id.drawingLayout).left * mRecordRatio.toFloat()
                    }
                    rect = Rect(
                        left.toInt(),
                        (teacherView.top * mRecordRatio).toInt(),
                        (left + teacherView.width * mRecordRatio).toInt(),
                        ((teacherView.top + teacherView.height) * mRecordRatio).toInt()
                    )
                }
            }
        }

        return rect
    }

    /**
     * 获取白板 位置信息
     */
    private fun drawViewRect(): Rect {
        // Recomputes the record size and ratio instead of reading mRecordSize, so it works before
        // recording starts.
        val recordSize = calcCurRecordSize()
        val recorderRatio = 1.0 * recordSize.width / width

        var rect = Rect(0, 0, 0, 0)
        when (mCurRecordMode) {
            RECORD_MODE_NORMAL -> {
                val drawLayout = findViewById<SCDrawLayout>(R.id.drawingLayout)

                var left = drawLayout.left.toFloat() * recorderRatio.toFloat()
                var height: Float
                var width: Float
                // Compares the aspect ratio of the space right of the scaled left edge with the
                // drawing layout's. For example, record 1280x720 with the layout at left 320 and
                // size 960x540: 960/720 = 1.33 < 1.78, so the width fills, giving
                // Rect(320,0,1280,540). The rect is always top-aligned.
                if (1.0 * (recordSize.width - left) / recordSize.height > drawLayout.width * 1.0 / drawLayout.height) {
                    //高占满
                    height = recordSize.height.toFloat()
                    width = height / drawLayout.height * drawLayout.width
                } else {
                    width = recordSize.width - left
                    height = width / drawLayout.width * drawLayout.height
                }
                rect = Rect(left.toInt(), 0, (left + width).toInt(), height.toInt())
            }
            RECORD_MODE_FULLSCREEN_DRAW -> {
                val drawLayout = findViewById<SCDrawLayout>(R.id.drawingLayout)

                var left = drawLayout.left.toFloat() * recorderRatio.toFloat()
                var height: Float
                var width: Float
                if (1.0 * (recordSize.width - left) / recordSize.height > drawLayout.width * 1.0 / drawLayout.height) {
                    //高占满
                    height = recordSize.height.toFloat()
                    width = height / drawLayout.height * drawLayout.width
                } else {
                    width = recordSize.width - left
                    height = width / drawLayout.width * drawLayout.height
                }
                rect = Rect(left.toInt(), 0, (left + width).toInt(), height.toInt())
            }
            RECORD_MODE_FULLSCREEN_VIDEO -> {
                // In full-screen video mode the whiteboard is given no area.
                rect = Rect(0, 0, 0, 0)
            }
        }
        return rect
    }

    /**
     * 更新老师视频流状态
     */
    fun updateTeacherVideoState(isCameraOn: Boolean) {
        // Switches between the camera and teacher-image bitmaps and marks the teacher rect dirty.
        mTeacherVideoState = isCameraOn
        mNeedCalcVideoRect = true
    }

    /**
     * 老师上台下台
     */
    fun setTeacherIsOnStage(isOnStage: Boolean) {
        // Marks the rect dirty only on a real change. In full-screen video mode the stored value
        // is then forced to false.
        if (mIsTeacherOnStage != isOnStage) {
            this.mNeedCalcVideoRect = true
        }
        mIsTeacherOnStage = isOnStage
        if (mCurRecordMode == RECORD_MODE_FULLSCREEN_VIDEO) {
            mIsTeacherOnStage = false
        }
    }

    fun getLeftComponent(): FrameComponent? {
        var teacherBitmap: Bitmap? = null
        if (mTeacherVideoState) {
            teacherBitmap = leftComponentBitmap
        } else {
            teacherBitmap = leftComponentBitmap2
        }

        // In record courses, or while on stage, the rect is recomputed on every call. Otherwise
        // the cached rect is reused until marked dirty.
        if (SCDataModelBean.isRecordCourse() || mIsTeacherOnStage) {
            leftRect = teacherVideoRect()
        } else {
            if (mNeedCalcVideoRect) {
                leftRect = teacherVideoRect()
                mNeedCalcVideoRect = false
            }
        }

        // Allows newBitmapComing to copy the next camera frame during recording.
        mIsNeedDrawBitmap = true

        // Returns null only when the chosen bitmap is null. After init, the camera side holds at
        // least the 100x100 placeholder.
        return if (teacherBitmap != null) FrameComponent(teacherBitmap, leftRect ?: Rect(0, 0, 0, 0))
        else
            null
    }


    /**
     * 获取右侧白板内容
     */
    fun getRightComponent(): FrameComponent? {
        // The rect is cached. The bitmap comes from the capture loop, so it can be up to 100 ms
        // old.
        if (mNeedCalcDrawRect) {
            rightRect = drawViewRect()
            mNeedCalcDrawRect = false
        }

        return if (rightComponentBitmap != null) FrameComponent(rightComponentBitmap!!, rightRect ?: Rect(0, 0, 0, 0))
        else null
    }


    fun getStudentHeadComponent(): FrameComponent? {
        return mStudentHeadFrameComponent
    }


    override fun newBitmapComing(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long) {
        if (bitmap == null) {
            return
        }
        // The bitmap is reallocated only when the width changes; a change in height alone keeps
        // the old bitmap. The first frame after reallocation is drawn at once so the picture
        // updates.
        if (leftComponentBitmap == null || leftComponentBitmap!!.width != width) {
            leftComponentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            mCanvas = Canvas(leftComponentBitmap!!)
            //这个先这样画一下，就可以刷新画面
            mCanvas?.drawBitmap(bitmap, 0f, 0f, mBitmapPaint)
            mIsNeedDrawBitmap = false
        } else {
            // Later frames are copied only while recording, and only after a read of the left
            // component has re-armed the flag.
            if (mLayoutRecorder.isRecording && mIsNeedDrawBitmap) {
                mCanvas?.drawBitmap(bitmap, 0f, 0f, mBitmapPaint)
                mIsNeedDrawBitmap = false
            }
        }
    }

    fun newBitmapComingTeacherImg(width: Int, height: Int, bitmap: Bitmap?, timestamp: Long) {
        if (bitmap == null) {
            return
        }
        // Same reallocation rule as the camera path, but every frame is drawn, with no recording
        // check or throttle.
        if (leftComponentBitmap2 == null || leftComponentBitmap2!!.width != width) {
            leftComponentBitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444)
            mCanvas2 = Canvas(leftComponentBitmap2!!)
            //这个先这样画一下，就可以刷新画面
            mCanvas2?.drawBitmap(bitmap, 0f, 0f, mBitmapPaint2)
        } else {
            mCanvas2?.drawBitmap(bitmap, 0f, 0f, mBitmapPaint2)
        }
    }

    fun onStart() {
        mLayoutRecorder.onStart()
    }

    fun onStop() {
        mLayoutRecorder.onStop()
    }

    fun getCurrentSaveFileDir(): File {
        return mSaveFile
    }

    /**
     * 直播合成美篇图片
     */
    fun composeWonderfulPic(headBitmap: Pair<Bitmap?, Rect>): Bitmap? {
        // Draws the head onto the whiteboard snapshot, with x moved left by half the drawing
        // layout's left edge. Canvas(bitmap) throws if the snapshot is immutable; that case, and
        // any other exception, returns null.
        try {
            if (headBitmap.first == null) {
                return null
            }
            var bitmap: Bitmap = findViewById<SCDrawLayout>(R.id.drawingLayout).getSnapshot()
            val canvas = Canvas(bitmap)
            canvas.drawBitmap(
                headBitmap.first!!,
                headBitmap.second.left.toFloat() - findViewById<SCDrawLayout>(R.id.drawingLayout).left / 2,
                headBitmap.second.top.toFloat(),
                null
            )
            return bitmap
        } catch (e: Exception) {
            return null
        }
    }

    override fun onCameraStop() {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs it in reallyStart.
     */
    inner class RightBitmapGetHandler : Handler() {

        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_GET_RIGHT_BITMAP -> {
                    // rightRect may still be null here if getRightComponent has not yet run.
                    rightComponentBitmap = findViewById<SCDrawLayout>(R.id.drawingLayout).getContentBitmap(rightRect)

                    // The head component is cleared on every tick, so an old head never outlives a
                    // tick in which the provider yields nothing.
                    mStudentHeadFrameComponent = null

                    if (mIsWonderfulBgRecording) {
                        val headBitmap = mStudentHeadBitmapProvider?.invoke()
                        if (headBitmap != null) {
                            // The head rect is given in drawing-layout coordinates. It is shifted
                            // by the layout's left edge, then every edge is scaled by
                            // mRecordRatio.
                            val left = (headBitmap.second.left + findViewById<SCDrawLayout>(R.id.drawingLayout).left) * mRecordRatio.toFloat()
                            val rectHead = Rect(
                                left.toInt(),
                                (headBitmap.second.top * mRecordRatio).toInt(),
                                (left + headBitmap.second.width() * mRecordRatio).toInt(),
                                ((headBitmap.second.top + headBitmap.second.height()) * mRecordRatio).toInt()
                            )
                            mStudentHeadFrameComponent = headBitmap.first?.let { FrameComponent(it, rectHead) }
                        }
                    }

                    // The loop reschedules itself only through the field, so nulling the field in
                    // reallyStop or onDetachedFromWindow ends it.
                    mRightBitmapGetHandler?.sendEmptyMessageDelayed(MSG_GET_RIGHT_BITMAP, MSG_GET_RIGHT_BITMAP_DELAY)
                }
            }
        }
    }

    companion object {
        private const val GET_RIGHT_BITMAP_FRAME_RATE = 10

        const val MSG_GET_RIGHT_BITMAP = 0
        /**
         * A rate of 10 gives a delay of 1000 / 10 = 100 ms between whiteboard captures.
         */
        const val MSG_GET_RIGHT_BITMAP_DELAY = 1000L / GET_RIGHT_BITMAP_FRAME_RATE

        /**
         * These values are passed to needCalcRect and stored in mCurRecordMode.
         */
        const val RECORD_MODE_NORMAL = 1
        const val RECORD_MODE_FULLSCREEN_VIDEO = 2
        const val RECORD_MODE_FULLSCREEN_DRAW = 3
    }


    fun setStudentOnStage(isStartOnStage: Boolean, bitmapCallBack: (() -> Pair<Bitmap?, Rect>)?) {

    }
}
