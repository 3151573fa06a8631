package com.dalvator.teacher.modules.live.draws

import android.graphics.RectF
import android.util.Size
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawActionDrawCircle
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionLine
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDrawingActionMoveUpDown
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCalligraphy
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCircle
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLine
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLineBrushContent
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLineChalkContent
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLinePenContent
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import java.util.ArrayList

/**
 * Coordinates drawing actions between the main board, the temporary board and relaying through
 * mDataSource. Uncommitted erasers live in the list passed in; all other uncommitted paths are
 * kept here.
 */
class SCDrawManager constructor(
        val curSendTopOffset: (() -> Int),
        private val arrayOfEraserNotCommit: ArrayList<SCPath>
) {
    lateinit var mDataSource: SCDrawDataSourceInterface
    lateinit var mMainSketchDrawBoard: SCDrawSketchView
    lateinit var mTemporalSketchDrawBoard: SCDrawTemporalView
    var mTopOffset = 0
    private var mZoomedOffsetX = 0
    //variables
    private var mArrayOfPathsNotYetCommitted = ArrayList<SCPath>()
    /**
     * Until this is assigned, relayed sizes are 0 and the touch scaling rate is 0.
     */
    var mNeedVisibleSize = Size(0, 0)
    var mZoomScale = 1f
    var mBrushOption = SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL)
    private var mVisibleSize = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)
    private fun drawLinePath(drawingActionLine: SCDrawingActionLine, rate: Double) {
        val defaultRate = 4 //1080/270;
        var offsetValue = (35 / rate).toInt()
        // Pointer and highlighter points are shifted up-left by 35/rate and clamped at 0; eraser
        // points are left as they are. These points are changed in place, so the relayed data
        // carries the shifted values.
        if (drawingActionLine.mBrushOpt.isPointer || drawingActionLine.mBrushOpt.isEraser || drawingActionLine.mBrushOpt.isHighLighter) {
            for (pw in drawingActionLine.mDrawingPoints) {
                if (drawingActionLine.mBrushOpt.isPointer) {
                    pw.x = if (pw.x - offsetValue > 0) pw.x - offsetValue else 0
                    pw.y = if (pw.y - offsetValue > 0) pw.y - offsetValue else 0
                } else if (!drawingActionLine.mBrushOpt.isEraser) {
                    pw.x = if (pw.x  - offsetValue > 0) pw.x - offsetValue else 0
                    pw.y = if (pw.y- offsetValue > 0) pw.y - offsetValue else 0
                }
            }
        }
        if (drawingActionLine.mSendData) {

            if (drawingActionLine.mLineSource == 0) {
                //原来在白板上画的，要通知远网端
                val oldLine = drawingActionLine.copy()
                // Outgoing sizes are scaled by 4, so a 270-wide board is reported as 1080. The
                // same factor applies to the top offset and total sum.
                oldLine.mDrawingWidth = mNeedVisibleSize.width * defaultRate//建议上网端发给发送端*4
                oldLine.mDrawingHeight = mNeedVisibleSize.height * defaultRate //建议上网端发给发送端*4
                oldLine.mTopOffset = (curSendTopOffset()) * defaultRate//建议上网端发给发送端*4
                oldLine.mTotalSum = curSendTopOffset() * defaultRate//建议上网端发给发送端*4
                mDataSource.relayDrawAction(oldLine)
            } else {
                mDataSource.relayDrawAction(drawingActionLine)
            }
        }
        if (!drawingActionLine.mBrushOpt.isPointer) {//非激光笔
            var needRemoveFromArray = if (drawingActionLine.mBrushOpt.isEraser) arrayOfEraserNotCommit else mArrayOfPathsNotYetCommitted
            //continue the uncommitted line path with the same path id
            var headerOfPathLine = ArrayList<SCPointWF>()
            // Searches newest first for an uncommitted line with the same path id. Its points
            // become the head of the new path and the old entry is removed, so one growing stroke
            // stays a single path.
            for (i in needRemoveFromArray.size - 1 downTo 0) {
                var path = needRemoveFromArray[i]
                if (path.pathId != drawingActionLine.mDrawPathID || path !is SCPathLine) {
                    continue
                } else {
                    for (it in path.mOriginPath) {
                        val nwf = if (drawingActionLine.mBrushOpt.isEraser) {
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
                // When a head exists, the first incoming point is dropped and drawing continues
                // from the head.
                if (index == 0 && headerOfPathLine.size > 0) {
                    index++
                    continue
                }
                val wf: SCPointWF = SCPointWF((pw.x * rate).toFloat(), (pw.y * rate).toFloat())
                wf.mode = pw.mode
                wf.force = pw.force
                wf.createTime = pw.createTime
                wf.visibleWidth = mNeedVisibleSize.width //全部以parentHeight为定位高度
                wf.visibleHeight = mNeedVisibleSize.height
                // Touch input ignores rate and scales by visible width over sender width. For
                // example, 270 / 1080 = 0.25.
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

        // The last point is scaled by rate, then passed through mZoomScale and mZoomedOffsetX for
        // positioning the indicator.
        var lastPosition: SCPointW? = null
        if (drawingActionLine.mDrawingPoints.size > 0) {
            val lastDrawPoints = SCPointW((drawingActionLine.mDrawingPoints[drawingActionLine.mDrawingPoints.size - 1].x * rate).toInt(), (drawingActionLine.mDrawingPoints[drawingActionLine.mDrawingPoints.size - 1].y * rate).toInt())
            lastPosition = lastDrawPoints.newPointOffsetBy(0, 0, mZoomScale).newPointOffsetBy(-mZoomedOffsetX, 0, 1f)
        }
        // The indicator shift is 10/rate, truncated to Int, so it becomes 0 once rate exceeds 10.
        offsetValue = (10/rate).toInt()
        // Only the local user's own touch strokes with an ordinary brush show the pen indicator at
        // the stroke end.
        if (lastPosition != null && drawingActionLine.mLineSource == 1 && !drawingActionLine.mBrushOpt.isPointer && !drawingActionLine.mBrushOpt.isEraser && !drawingActionLine.mBrushOpt.isHighLighter) {//自己手画
            showEraserOrPointer(true, null, SCBrushColor.SCBrushColorPen, null, null, lastPosition)
        }
        if (lastPosition != null && (drawingActionLine.mBrushOpt.isPointer || drawingActionLine.mBrushOpt.isEraser || drawingActionLine.mBrushOpt.isHighLighter)) {
            if (drawingActionLine.mBrushOpt.isPointer) {
                lastPosition.x = if (lastPosition.x - offsetValue > 0) lastPosition.x - offsetValue else 0
                lastPosition.y = if (lastPosition.y - offsetValue > 0) lastPosition.y - offsetValue else 0
                showEraserOrPointer(true, null, mBrushOption.color, null, null, lastPosition)
            } else if (drawingActionLine.mBrushOpt.isEraser) {
                showEraserOrPointer(true, mBrushOption.width, null, null, null, lastPosition)
            } else {//荧光笔
                lastPosition.x = if (lastPosition.x - offsetValue > 0) lastPosition.x - offsetValue else 0
                lastPosition.y = if (lastPosition.y - offsetValue > 0) lastPosition.y - offsetValue else 0
                showEraserOrPointer(true, null, null, mBrushOption.width, mBrushOption.color, lastPosition)
            }
        }

    }

    private fun drawCalligraphicPathInView(drawingActionLine: SCDrawingActionLine, newArrayPoints: ArrayList<SCPointWF>) {
        var calligraphicPath: SCPathCalligraphy = if (drawingActionLine.mBrushOpt.mode == SCBrushMode.PEN || drawingActionLine.mBrushOpt.mode == SCBrushMode.GOOSE_FEATHER) {
            SCPathLinePenContent(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID)
        } else if (drawingActionLine.mBrushOpt.mode == SCBrushMode.WRITING_BRUSH) {
            SCPathLineBrushContent(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID)
        } else if(drawingActionLine.mBrushOpt.mode == SCBrushMode.CHALK_OUTER){
            SCPathLineChalkContent(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID)
        } else {
            SCPathCalligraphy(drawingActionLine.mBrushOpt, drawingActionLine.mDrawPathID, 0, -1, 0, 0)
        }
        // Only the processed record points from the completion callback are relayed, not the raw
        // input points. The sizes are scaled by 4, the same as for plain lines.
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
        // Chalk also keeps its inner content as a second uncommitted path, so both layers get
        // redrawn.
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
        path.initPath(newArrayPoints)
        // An eraser is drawn straight onto the main board, resized to mVisibleSize and shifted by
        // mTopOffset. The stored copy keeps dirtyFlag false and goes into the eraser list, which
        // is where the continuation search looks for erasers.
        if (path.opt.isEraser) {//直接画
            var newPath = path.newPathWithNeedSize(mVisibleSize).newPathOffsetBy(0.0f, mTopOffset, 1.0f)
            newPath.dirtyFlag = true
            mMainSketchDrawBoard.redrawPaths(arrayListOf<SCPath>(newPath), mTopOffset, false, true, mZoomedOffsetX,mZoomScale)
            path.dirtyFlag = false
            arrayOfEraserNotCommit.add(path)
        } else {
            mArrayOfPathsNotYetCommitted.add(path)
            mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX,mZoomScale)
        }
    }
    private fun internalDrawCircle(drawCirlce: SCDrawActionDrawCircle) {
        adjustMaterialOrPage(drawCirlce)
        // Widths of 1 or less are dropped here, before the division on the next line uses the
        // width.
        if (drawCirlce.mDrawingWidth <= 1) {
            return
        }
        val rate = mVisibleSize.width *1.0/ drawCirlce.mDrawingWidth
        // If the sender's top offset, scaled to this board, differs by more than 1px from ours,
        // scroll first with an absolute move. For example, offset 400 at drawing width 1080 on a
        // 270-wide board gives 100.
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
        // Only the first earlier circle with this path id is replaced. The break stops iteration
        // right after the removal, so the loop never continues over the modified list.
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
        // Angles arrive as integer radians times 10000, so a full turn is 2π*10000 (62831 as Int).
        // An end angle equal to exactly one full turn is negated to -62831; other positive angles
        // are shifted down by a full turn into the negative range.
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
        // Converts to degrees as angle/10000*180/π; for example, -31416 becomes -180°.
        val startRadian: Double = (realStartingAngle / 10000 * 180).toDouble() / (Math.PI)
        // Both angles are now zero or negative, so this makes the sweep zero or negative. For
        // example, start -15708 (-90°) and end -47124 (-270°) give a sweep of -31416, which is
        // -180°.
        realEndAngle = if (realStartingAngle < (realEndAngle)) realEndAngle-realStartingAngle-((10000 * 2 * Math.PI).toFloat()) else realEndAngle-realStartingAngle
        val sweepRadian: Double = (realEndAngle / 10000 * 180).toDouble() / (Math.PI)
        //画圆
        var circlePath = SCPathCircle(drawCirlce.mBrushOpt,drawCirlce.mDrawPathID,rRect,startRadian.toFloat(),sweepRadian.toFloat(),false,drawCirlce.mFillOption)
        circlePath.curVisibleSize = mNeedVisibleSize
        mArrayOfPathsNotYetCommitted.add(circlePath)
        mTemporalSketchDrawBoard.redrawPaths(mArrayOfPathsNotYetCommitted, mZoomedOffsetX,mZoomScale)
    }

}
