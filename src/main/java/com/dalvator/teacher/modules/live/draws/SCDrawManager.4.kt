package com.dalvator.teacher.modules.live.draws

import android.graphics.Rect
import android.util.Size
import android.view.ViewGroup
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionEraseBlackBoard
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeAbstract
import com.dalvator.teacher.modules.live.draws.shapes.SCShapeFreeDraw
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout
import java.util.ArrayList

/**
 * Feeds touch points into the current shape and applies whatever stage, blackboard, foreground
 * element or video card action the shape's response asks for.
 */
class SCDrawManager {
    lateinit var mDataSource : SCDrawDataSourceInterface //  数据源
    lateinit var mTemporalLayout : SCDrawTemporalLayout //  临时的布局相关参数
    lateinit var mUpStateContainerLayout : ViewGroup //  舞台视图区域
    private var mTopOffset : Int = 0 //  上边到舞台区域的距离
    private var mNeedVisibleSize : Size = Size(0, 0) //  可见区域大小

    private var mShape : SCShapeAbstract = SCShapeFreeDraw()

    private var mZoomScale : Float = 1f

    private var mVisibleSize : Size = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight) //  可见区域大小



    var mOnStageTeacherView : SCSingleUserLayout? = null //  老师在台上的视图
    var mOnStageTeacherRect : Rect? = null //  老师在台上的视图区域
    var mOnStageTeacherViewRotateCameraRect : Rect? = null //  老师在台上切换摄像头视图区域
    /**
     * Each entry holds the view, its stage rect, and its id. The rect is mutated in place when the
     * view is moved.
     */
    var mOnStageStudentViewList : ArrayList<Triple<SCSingleUserLayout, Rect, Long>> = ArrayList(4) //  学生在台上的视图


    /**
     * Coordinates are snapped to quarter units before they reach the shape. The shape's response
     * may then move or click stage views, erase the board, edit foreground elements, or drive the
     * video card.
     */
    fun drawLineAddPoint(xPoint: Float, yPoint: Float, eventType: Int,  force: Float, createTime: Long) {
        //  坐标截断到 0.25 的精度
        val scaleEffectX: Float = (xPoint * 4).toLong() / 4f
        // Truncation goes toward zero, e.g. 10.37 → 41.48 → 41 → 10.25. A negative value such as
        // -0.3 becomes -0.25, not -0.5.
        val scaleEffectY: Float = (yPoint * 4).toLong() / 4f

        val touchPoint : SCPointWF = SCPointWF(scaleEffectX, scaleEffectY, 0, force, createTime, 0f, eventType)
        // A null response means the shape asks for no manager action, and nothing below runs.
        val responseBean = mShape.addTouchPoint(touchPoint, eventType, this)

        responseBean?.let {
            // mManagerExtra selects the action. Values with no branch here are ignored.
            when(it.mManagerExtra) {
                1 -> { //  移动黑板
                    mTemporalLayout.blackboard?.let { thisBlackboard ->
                        mTemporalLayout.moveBlackboard(it.mOffsetMoveX)
                        SCDataModelBean.mOngoingCourse!!.mBlackboardLeftVal = thisBlackboard.mXOffset
                        ++SCDataModelBean.mOngoingCourse!!.mFastPushCourseInfo
                    }
                }
                2 -> { //  清屏
                    val eraseAction = SCDrawActionEraseBlackBoard()
                    eraseAction.mBlackBoardSeqNum = SCDataModelBean.getTimeStampSince20190501()
                    enqueueDrawAction(eraseAction)

                    // After the erase is queued, the top-up instruction index restarts at 0. The
                    // !! throws if there is no ongoing course.
                    SCDataModelBean.mOngoingCourse!!.mInstructionIndexForTopUp = 0
                }

                3 -> { //  移动老师自己视图
                    mOnStageTeacherView?.let { teacherView ->
                        mOnStageTeacherRect?.let { thisRect ->
                            thisRect.offset(it.mOffsetMoveX, it.mOffsetMoveY)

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
                            // The max checks run after the zero checks. When the container is
                            // smaller than the view, maxWidth is negative and the result ends up
                            // negative.
                            if (resultLeft > maxWidth) {
                                resultLeft = maxWidth
                                isAdjust = true
                            }
                            if (resultTop > maxHeight) {
                                resultTop = maxHeight
                                isAdjust = true
                            }
                            val params = teacherView.layoutParams
                            // Margins are written back only for MarginLayoutParams. With other
                            // params the view does not move, but the rect has already been offset.
                            if (params is ViewGroup.MarginLayoutParams) {
                                val mp: ViewGroup.MarginLayoutParams = params as ViewGroup.MarginLayoutParams
                                mp.leftMargin = resultLeft
                                mp.topMargin = resultTop
                                teacherView.layoutParams = params
                            }

                            // The rect was shifted by the raw delta, so after clamping it no
                            // longer matches the view. The view's left/top still hold the old
                            // layout until the new margins are laid out, so the bounds are copied
                            // back in a posted runnable instead of being read now.
                            if (isAdjust) {
                                teacherView.post {
                                    mOnStageTeacherRect!!.left = mOnStageTeacherView!!.left
                                    mOnStageTeacherRect!!.right = mOnStageTeacherView!!.right
                                    mOnStageTeacherRect!!.top = mOnStageTeacherView!!.top
                                    mOnStageTeacherRect!!.bottom = mOnStageTeacherView!!.bottom
                                }
                            }

                            // This is the bottom-right 72x60 corner of the teacher rect. It is
                            // built from the rect as offset, before the posted correction runs, so
                            // after a clamp it follows the unclamped position until the next move.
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
                    if (it.mForegroundElementID != null) {
                        // Cards are matched by the Long id in third, and the first match wins. If
                        // no card has that id, the move is ignored.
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
                                val mp: ViewGroup.MarginLayoutParams = params as ViewGroup.MarginLayoutParams
                                mp.leftMargin = resultLeft
                                mp.topMargin = resultTop
                                studentCard.first.layoutParams = params
                            }

                            if (isAdjust) {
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
                        if (this.isPlaying) {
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
                // Codes 12 and 20 both move the card by the raw offsets.
                12, 20 -> {  //  移动了视频卡片
                    getVideoCard()?.apply {
                        mTemporalLayout.moveVideoCard(it.mOffsetMoveX, it.mOffsetMoveY)
                    }

                }
                16 -> {  //  缩小视频卡片
                    Logger.d("[LiveClass] [DrawingView] [TouchEvent] MINIMIZE_VIDEO_CARD")
                    getVideoCard()?.apply {
                        // The card is minimized within mNeedVisibleSize, which starts as 0x0.
                        this.minimize(mNeedVisibleSize.width, mNeedVisibleSize.height)
                    }
                }
                17 -> {  //  放大视频卡片
                    Logger.d("[LiveClass] [DrawingView] [TouchEvent] MAXIMIZE_VIDEO_CARD")
                    getVideoCard()?.apply {
                        // This toggles the card. A full-screen card is returned to normal, and any
                        // other card is maximized.
                        if (this.videoPlayerIsFullScreen()) {
                            this.normalization()
                        } else {
                            this.maximize(mNeedVisibleSize.width, mNeedVisibleSize.height)
                        }
                    }

                }
                19 -> {  //  更改视频卡片大小
                    getVideoCard()?.apply {
                        // The resize applies only if the new size fits inside mNeedVisibleSize.
                        // Unlike the foreground element steps, these offsets are not divided by
                        // mZoomScale.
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
     * Copies the view's laid-out bounds into the student's stage rect after a clamp. It holds the
     * same Triple, so the rect in mOnStageStudentViewList is the one updated.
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

}
