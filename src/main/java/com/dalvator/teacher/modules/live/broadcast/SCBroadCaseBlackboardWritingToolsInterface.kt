/*
 * Handles the blackboard writing-tools toolbar for the live broadcast screen, turning each tap
 * into a change on the drawing layout's draw manager, the floating text overlay, a popover, or a
 * camera or album picker. Each handler gets the activity from mMethodService, finds its views by
 * id, and reads or writes shared state in mPropertyService, such as mAddTextLayout and
 * mIsForwardPause. Brush handlers change the draw manager's existing mBrushOption object in place.
 * Camera and album flows set mIsForwardPause before opening the picker and clear it again in their
 * callbacks. After the camera closes, a self-rescheduling handler chain turns the local camera
 * back on.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.RelativeLayout
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.isVisible
import com.dalvator.common.utils.SystemUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCEraserSize
import com.dalvator.teacher.modules.live.desktop.SCDesktopLayout
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.addtexts.SCAddTextLayout
import com.dalvator.teacher.modules.live.menu.SCMenuListLayout
import com.dalvator.teacher.modules.live.popovers.SCLivePopoverManager
import com.dalvator.teacher.modules.live.stub.writing.SCBlackboardWritingToolsInterface
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.api.widget.Widget

/**
 * Takes its views and callbacks from mMethodService and its shared state from mPropertyService, so
 * it holds almost no state of its own.
 */
class SCBroadCaseBlackboardWritingToolsInterface(
        private val mMethodService: SCLiveBroadCastActivity.SCBroadCastMethodService,
        private val mPropertyService: SCBroadCastPropertyService) : SCBlackboardWritingToolsInterface {

    //摄像头状态检查次数
    private var mCheckCameraStateTimes = 0

    //打字菜单点击
    override fun typingMenuClicked(brushColor: SCBrushColor) {
        // The broadcast activity serves as the context and as the root for every findViewById
        // lookup below.
        val mContext = mMethodService.broadcastActivity

        // Only the first click builds the text overlay; later clicks while it exists only recolor
        // it.
        if (mPropertyService.mAddTextLayout == null) {
            // The overlay's origin is the drawing layout's left and top padding, so typed text
            // starts inside the padded drawing area.
            val layout = mContext.findViewById<SCDrawLayout>(R.id.drawingLayout)
            val x = layout.paddingLeft

            val y = mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).paddingTop

            val point = Point(x, y)

            mPropertyService.mAddTextLayout = SCAddTextLayout(mContext, point)

            // The interface is attached before the overlay is added to the canvas container, so it
            // is wired up before it can be shown.
            mPropertyService.mAddTextLayout!!.initWithInterface(mContext.mAddTextLayoutInterface)

            mContext.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).addView(mPropertyService.mAddTextLayout)

            mPropertyService.mAddTextLayout!!.visibility = View.VISIBLE

            //停止发言
            mMethodService.saveAndRevokeWriting(8)
        }

        // Runs on every click, so the chosen color applies to a new overlay or one that already
        // exists.
        mPropertyService.mAddTextLayout!!.changeTextColor(brushColor)
    }

    //打字点击->展示真正写字笔
    override fun hideTypingMenuIfNull() {
        val mContext = mMethodService.broadcastActivity

        // Acts only on a visible overlay whose text is empty; an overlay that holds text is left
        // on screen.
        if (mPropertyService.mAddTextLayout != null && mPropertyService.mAddTextLayout!!.isVisible) {
            if (mPropertyService.mAddTextLayout!!.editTextIsEmpty()) {
                //销毁
                mContext.findViewById<RelativeLayout>(R.id.canvasAreaPanelContainer).removeView(mPropertyService.mAddTextLayout)
                // Clearing the reference makes the next typingMenuClicked build a fresh overlay.
                mPropertyService.mAddTextLayout = null
                //可以书写
                mMethodService.restoreWritingRight()
                mPropertyService.mStubManager.hideTypingMenu()
            }
        }
    }

    //展示tool笔处理
    override fun penMenuClicked(mSCBrushOpt: SCBrushOpt, isShowSelectPanel: Boolean) {
        val mContext = mMethodService.broadcastActivity
        val drawManager = mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager
        // With isShowSelectPanel true, opens the brush-settings popover seeded with the given
        // options. Otherwise the options are applied straight to the draw manager.
        if (isShowSelectPanel) {
            mPropertyService.mLivePopoverManager.showPopoverWindow(SCLivePopoverManager.POPOVER_BRUSH_SETTING, mPropertyService.mStubManager.getWritingToolsPannel().getPanel(), 8, Size(0, 0), LoginManager.userId.toLong(), null, null)

            // The safe call skips setup if the popover manager returns no brush-settings popover.
            mPropertyService.mLivePopoverManager.getBrushSettingPopover()?.init(mSCBrushOpt.mode.calligraphyType, mSCBrushOpt.color.value, mSCBrushOpt.width.brushWidthType, mSCBrushOpt.penWidth.penWidthType, drawManager)
        } else {
            // Copies mode, color, width and penWidth one by one onto the draw manager's existing
            // option object, rather than replacing it.
            val brushOption = drawManager.mBrushOption
            brushOption.mode = mSCBrushOpt.mode
            brushOption.color = mSCBrushOpt.color
            brushOption.width = mSCBrushOpt.width
            brushOption.penWidth = mSCBrushOpt.penWidth
        }
    }

    //荧光笔处理
    override fun fluorescentPenMenuClicked(brushColor: SCBrushColor, widthType: SCBrushWidthType) {
        val mContext = mMethodService.broadcastActivity

        // The highlighter draws as an ordinary LINE stroke; its width comes from the caller.
        val brushOption = mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mBrushOption
        brushOption.mode = SCBrushMode.LINE
        brushOption.color = brushColor
        brushOption.width = widthType
        // Writes the changed object back through the mBrushOption property.
        mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mBrushOption = brushOption
    }

    //激光笔处理
    override fun pointerMenuClicked(brushColor: SCBrushColor) {
        val mContext = mMethodService.broadcastActivity

        val brushOption = mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mBrushOption
        // Only mode and color change, so the pointer keeps whatever width was set before.
        brushOption.mode = SCBrushMode.POINTER
        brushOption.color = brushColor
        mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mBrushOption = brushOption
    }

    //橡皮擦处理
    override fun eraserMenuClicked(eraserSize: SCEraserSize) {
        val mContext = mMethodService.broadcastActivity
        val brushOption = mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mBrushOption
        // Erasing is a LINE stroke in the clear color, so it paints over existing strokes.
        brushOption.mode = SCBrushMode.LINE
        brushOption.color = SCBrushColor.SCBrushColorClear
        // Maps each eraser size to a highlight width, e.g. ERASER_SIZE_MEDIUM gives
        // BRUSH_WIDTH_HIGHLIGHTS_SMALL; any other size keeps the previous width.
        when (eraserSize) {
            SCEraserSize.ERASER_SIZE_SMALL -> brushOption.width = SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_VERY_SMALL
            SCEraserSize.ERASER_SIZE_MEDIUM -> brushOption.width = SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHTS_SMALL
            SCEraserSize.ERASER_SIZE_BIG -> brushOption.width = SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT
            SCEraserSize.ERASER_SIZE_EVEN_BIG -> brushOption.width = SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_EVEN_GIG
            SCEraserSize.ERASER_SIZE_MAX_BIG -> brushOption.width = SCBrushWidthType.BRUSH_WIDTH_HIGHLIGHT_MAX_BIG
            else -> {
            }
        }
        mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mBrushOption = brushOption
    }

    //前进
    override fun forwardIconClicked() {
        val mContext = mMethodService.broadcastActivity
        // The clear button is enabled after every redo, whatever the page now holds.
        mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.moveForward()
        //可以清除
        mPropertyService.mStubManager.isEnableClearButton(true)
    }

    //后退
    override fun backIconClicked() {
        val mContext = mMethodService.broadcastActivity
        mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.moveBack()
        //可以清除
        mPropertyService.mStubManager.isEnableClearButton(true)
    }

    //清除
    override fun clearIconClicked() {
        val mContext = mMethodService.broadcastActivity
        // Asks for confirmation first; the cancel callback does nothing.
        TwoButtonDialog(mContext, "", mContext.getStringExt(R.string.class_erase_all_drawing), mContext.getStringExt(R.string.class_erase_cancel), mContext.getStringExt(R.string.class_erase_confirm), false, { }, {
            // On confirm, queues a clean-page instruction for the draw manager's current material
            // ID and page number.
            mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.queueCleanPageInstruction(mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mMaterialID, mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mPageNum)
        }, 1)
    }

    //拍照
    override fun takePictureIconClicked() {
        val mContext = mMethodService.broadcastActivity

        //拍照时，发言需要停止
        mPropertyService.mCameraView.pausePreview()
        // Marks speaking as paused; onCameraCancel and onCameraImageAction clear it again.
        mPropertyService.mIsForwardPause = true
        //三星只在8.0以下关闭声音
        if (SystemUtils.isSamsungDevice() && Build.VERSION.SDK_INT < 26) {
            mPropertyService.mRealTimeManager.realEnableLocalAudio(false, true)
        }

        mContext.showProgress()
        // The camera opens one second after preview is paused, with the progress indicator shown
        // during the wait and hidden just before launch.
        val delayTime: Long = 1000 //延时1秒

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(Runnable {
            mContext.hideProgress()
            Album.camera(mContext)
                    .image()
                    .onResult { result -> onCameraImageAction(result) }
                    .onCancel { result -> onCameraCancel(result) }
                    .start()
        }, delayTime)
    }

    override fun photoAlbumIconClicked() {
        val mContext = mMethodService.broadcastActivity

        //相册时，发言需要停止
        mPropertyService.mIsForwardPause = true
        // A chosen image goes to the activity's own result handler, not to this class; only cancel
        // is handled here, by onCancelPhoto.
        Album.image(mContext) // 选择图片。
                .singleChoice()
                .columnCount(4)
                .camera(false)
                .widget( // 相册主题颜色
                        Widget.newLightBuilder(mContext)
                                .title(mContext.getString(R.string.item_pick_album)) // Title.
                                .statusBarColor(Color.WHITE) // StatusBar color.
                                .toolBarColor(Color.WHITE) // Toolbar color.
                                .build()
                )
                .onResult(mContext)
                .onCancel { result -> onCancelPhoto(result) }
                .start()
    }

    //前景按钮
    override fun foregroundIconClicked() {
        val mContext = mMethodService.broadcastActivity

        // Places the foreground block at the center of the visible drawing area, at a quarter of
        // its width and height. For example, a visibleDrawingWidth of 1600 gives center x 800 and
        // block width 400. Each call uses a new entity ID.
        mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.insertOrUpdateForegroundBlock(SCDrawingDefines.visibleDrawingWidth / 2,
                SCDrawingDefines.visibleDrawingHeight / 2,
                mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mTopOffset,
                SCDrawingDefines.visibleDrawingWidth / 4,
                SCDrawingDefines.visibleDrawingHeight / 4,
                mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mVisibleSize.width,
                mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.mVisibleSize.height,
                1000,
                SCDataModelBean.getNextEntityID(true),
                false)
    }

    //黑板隐藏回调
    override fun hideLayoutCallBack() {
        val mContext = mMethodService.broadcastActivity
        // When the blackboard hides, its menu icon is deselected and the desktop view is shown
        // again.
        mContext.findViewById<SCMenuListLayout>(R.id.menuListLayout).setBlackboardWritingToolsViewIconIsSelect(false)
        mContext.findViewById<SCDesktopLayout>(R.id.mDesktopLayout).reShowView()
    }

    /**
     * Only clears the pause flag; the result string is ignored.
     */
    private fun onCancelPhoto(result: String?) {
        mPropertyService.mIsForwardPause = false
    }

    fun onCameraCancel(result: String?) {
        //打开声音
        if (SystemUtils.isSamsungDevice() && Build.VERSION.SDK_INT < 26) {
            // Turns audio back on. The second argument is the ongoing course's teacher-mute flag,
            // or false when there is no ongoing course.
            mPropertyService.mRealTimeManager.realEnableLocalAudio(true, SCDataModelBean.mOngoingCourse?.mTeacherVoiceMuted ?: false)
        }

        //发言可重启
        mPropertyService.mIsForwardPause = false
        //开启本地视频
        checkRealTimeCameraState()
    }

    /**
     * Runs when the camera returns an image. It restores audio and the pause flag first, then
     * sends a non-null result to remote through the draw manager.
     */
    fun onCameraImageAction(result: String?) {
        //打开声音
        if (SystemUtils.isSamsungDevice() && Build.VERSION.SDK_INT < 26) {
            mPropertyService.mRealTimeManager.realEnableLocalAudio(true, SCDataModelBean.mOngoingCourse?.mTeacherVoiceMuted
                    ?: false)
        }
        //可重启发言
        mPropertyService.mIsForwardPause = false
        val mContext = mMethodService.broadcastActivity
        if (result != null) {//拍照
            mContext.findViewById<SCDrawLayout>(R.id.drawingLayout).mDrawManager.sendContentToRemote(null, null, result, 1, 2, true, 1)
        }

        //录制课程时不需要再开启
        if (!SCDataModelBean.isRecordCourse()) {
            checkRealTimeCameraState()
        }
    }

    //保证本地摄像头打开
    private fun checkRealTimeCameraState() {
        // Each call raises the counter and schedules another call 500 ms later; the call that
        // finds 3 resets the counter and stops. Traced from 0: the counter goes 1, 2, 3, so
        // enableLocalCamera runs three times, at about 500, 1000 and 1500 ms. Two chains running
        // at once share this counter, so each gets fewer attempts.
        if (mCheckCameraStateTimes == 3) {
            mCheckCameraStateTimes = 0
            return
        }
        mCheckCameraStateTimes++
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(Runnable {
            mPropertyService.mRealTimeManager.enableLocalCamera(true)
            checkRealTimeCameraState()
        }, 500)
    }
}
