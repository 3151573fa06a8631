/*
 * Builds a variable-width calligraphic stroke outline from sampled points. initPath copies the
 * points into mOriginSCPointWFPath, then slides a three-point window along them. For each window,
 * addPoints puts offset points into mLeftPoints and mRightPoints: a start cap on the first window,
 * a normal or sharp-corner join at the middle point, and an end cap when the newest point has mode
 * 2. The outline is then rebuilt by copying mLeftPath into this path and tracing back along the
 * right side with quadratic curves. Width shrinks with speed and grows with force between
 * overridable minimum and maximum widths, and a registered BackProcessInterface finally receives
 * the recorded side points.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.Path
import android.graphics.PointF
import android.util.Size
import kotlin.math.max
import kotlin.math.min

/**
 * description 笔锋型 笔触
 * */
open class SCPathCalligraphy(override val opt: SCBrushOpt, override val pathId: Long, val startTm: Int = 0, val seq: Int = 0, var lastTm: Int = 0, var firstSeq: Int = -1, var lastSeq: Int = -1, var mNumberOfLines: Int = 2) : SCPath(opt, pathId) {


    /**
     * Every point added to either side, in insertion order: left points as draw models and right
     * points as side models, so left and right entries interleave as the outline grows.
     */
    var mRecordArray = ArrayList<SCPointWF>()

    /**
     * Full stroke width, reached at zero speed and full force; initPath replaces it with
     * penWidthWithType before computing any width.
     */
    var mMaxWidth: Float = Float.MAX_VALUE//预设笔宽

    /**
     * Narrowest stroke width, reached at or above kMaxSpeed with zero force; initPath replaces it
     * with minWidthWithPenType.
     */
    private var mMinWidth: Float = Float.MIN_VALUE//预设最小宽度

    /**
     * Newest point of the previous window; addEndPoints reads it before addPoints overwrites it,
     * so inside initPath it equals the current window's middle point.
     */
    var mLastDrawnPointModel: SCPointWF =
            SCPointWF(0f, 0f)//上次绘制的点

    /**
     * Outline vertices on one side, also threaded into mLeftPath as they arrive; bezierPath reads
     * indices 1, 2 and size-2, so it needs more than two of them.
     */
    private val mLeftPoints = arrayListOf<PointF>()//左侧点

    /**
     * Outline vertices on the other side; an empty list means no outline exists yet, which
     * triggers the start cap.
     */
    private val mRightPoints = arrayListOf<PointF>()//右侧点

    private var mPointBeforePrePoint: PointF = PointF(0f, 0f)//上次上上个点

    private var mPrePoint = PointF(0f, 0f)//上次点位置

    /**
     * Left edge, built one quadratic at a time by addLeftPoint; it is copied into this path on
     * each window before the right side is appended.
     */
    private var mLeftPath :Path=Path()

    /**
     * Assigned only in addCompletionWithList when a listener is set; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSubRecordArray : ArrayList<SCPointW>

    /**
     * 绘制点记录回调
     */

    var mBackListen: BackProcessInterface? = null

    /**
     * Receives the side points once initPath finishes; instances made by the newPath methods start
     * with no listener, so they send nothing.
     */
    interface BackProcessInterface {
        fun completion(recordArray: ArrayList<SCPointW>)
    }

    fun setBackListener(listen: BackProcessInterface) {
        mBackListen = listen
    }

    /**
     * 用变换后的点生成一个新的实例
     */
    open fun newPath(xOffset: Float, yOffset: Float, zoomScale: Float = 1f, needSize: Size): SCPathCalligraphy {
        // The copy keeps identity and sequence metadata but not the listener or any built outline;
        // initPath rebuilds the outline from the transformed points.
        val newInst =
                SCPathCalligraphy(this.opt, this.pathId, startTm, seq, lastTm, firstSeq, lastSeq, mNumberOfLines)
        val newArray = mutableListOf<SCPointWF>()
        var pathScale = 0f
        for (scpw in mOriginSCPointWFPath) {
            if (pathScale == 0f) {
                // The scale comes from the first point alone: a needSize width of 1920 over a
                // visibleWidth of 960 gives 2, which is then applied to every point.
                pathScale = needSize.width.toFloat() / scpw.visibleWidth//保证画板满屏
            }
            // On x the offset is scaled by zoom only, while on y it is added before both factors.
            // With zoom 2, pathScale 1 and offsets 10, point (5, 5) becomes (30, 30). Force grows
            // and speed shrinks by zoom squared, and createTime keeps only its remainder modulo
            // 10000 before scaling.
            val nowScpw = SCPointWF(
                    (scpw.x * zoomScale * pathScale) + xOffset * zoomScale,
                    (scpw.y + yOffset) * zoomScale * pathScale,
                    force = scpw.force * zoomScale * zoomScale,
                    createTime = (scpw.createTime % 10000 * zoomScale * zoomScale).toLong(),
                    speed = scpw.speed / zoomScale / zoomScale,
                    mode = scpw.mode,
                    visibleWidth = needSize.width,
                    visibleHeight = needSize.height
            )
            newArray.add(nowScpw)
        }
        newInst.initPath(newArray as ArrayList<SCPointWF>)
        return newInst
    }

    /**
     * 用变换后的点生成一个新的实例
     */
    open fun newPathOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float = 1f): SCPathCalligraphy {
        val newInst =
                SCPathCalligraphy(this.opt, this.pathId, startTm, seq, lastTm, firstSeq, lastSeq, mNumberOfLines)
        val newArray = mutableListOf<SCPointWF>()
        for (scpw in mOriginSCPointWFPath) {
            // Offsets are added before zoom on both axes, so (5, 5) with offsets 10 and zoom 2
            // gives (30, 30); visible sizes are kept from the source point.
            val nowScpw = SCPointWF((scpw.x + xOffset) * zoomScale, (scpw.y + yOffset) * zoomScale)
            nowScpw.apply {
                speed = scpw.speed / zoomScale / zoomScale
                mode = scpw.mode
                createTime = (scpw.createTime % 10000 * zoomScale * zoomScale).toLong()
                force = scpw.force * zoomScale * zoomScale
                visibleWidth = scpw.visibleWidth
                visibleHeight = scpw.visibleHeight
            }
            newArray.add(nowScpw)
        }
        newInst.initPath(newArray as ArrayList<SCPointWF>)
        return newInst
    }

    /**
     * 用变换后的点生成一个新的实例
     */
    open fun newPathWithNeedSize(needSize: Size): SCPathCalligraphy {
        val newInst =
                SCPathCalligraphy(this.opt, this.pathId, startTm, seq, lastTm, firstSeq, lastSeq, mNumberOfLines)
        val newArray = mutableListOf<SCPointWF>()
        var pathScale = 0f
        for (scpw in mOriginSCPointWFPath) {
            if (pathScale == 0f) {
                pathScale = needSize.width.toFloat() / scpw.visibleWidth//保证画板满屏
            }
            // Only position changes here; force, speed and time carry over unchanged, so widths
            // are derived from the recorded values.
            val nowScpw = SCPointWF(
                scpw.x * pathScale,
                scpw.y * pathScale,
                force = scpw.force,
                createTime = scpw.createTime,
                speed = scpw.speed,
                mode = scpw.mode,
                visibleWidth = needSize.width,
                visibleHeight = needSize.height
            )
            newArray.add(nowScpw)
        }
        newInst.initPath(newArray as ArrayList<SCPointWF>)
        return newInst
    }


    /**
     * Each point is copied before it is stored; lastX and lastY end at the final point, while minY
     * and maxY widen by one unit around every y.
     */
    override fun initPath(pointList: ArrayList<SCPointWF>?) {
        pointList?.forEach {
            mOriginSCPointWFPath.add(
                    SCPointWF(
                            it.x,
                            it.y,
                            force = it.force,
                            createTime = it.createTime,
                            speed = it.speed,
                            mode = it.mode,
                            visibleWidth = it.visibleWidth,
                            visibleHeight = it.visibleHeight
                    )
            )
            lastX = it.x
            lastY = it.y
            minY = (min((lastY.toInt() - 1), minY))
            maxY = (max((lastY.toInt() + 1), maxY))
        }

        // With fewer than three points, the copies and bounds are kept but no outline or callback
        // is produced; a null list throws NullPointerException at the assertion.
        if (pointList!!.size < 3) {
            return
        }
        mMaxWidth = penWidthWithType(opt = this.opt)
        mMinWidth = minWidthWithPenType(opt = this.opt)
        val num = pointList.size
        // Windows overlap by two points (0-2, 1-3, and so on), so four points give two windows and
        // each interior point is the middle of exactly one window.
        for (i in 2 until num) {
            val pointsModel = arrayListOf<SCPointWF>()
            pointsModel.add(pointList[i - 2])
            pointsModel.add(pointList[i - 1])
            pointsModel.add(pointList[i])
            addPoints(pointList = pointsModel)
            set(mLeftPath)
            // Together with the set call above, each window replaces this path with the current
            // left edge and appends the return along the right side, so the last window leaves the
            // complete outline.
            bezierPath()
        }
        addCompletionWithList(pointList)


    }

    /**
     * 数据回调
     */
    open fun addCompletionWithList(pointList: ArrayList<SCPointWF>?) {
        if (mBackListen == null) {
            return
        }
        // Exactly three input points mean a single window, so every record is sent; longer inputs
        // send only the last two records, newest first.
        if (pointList?.size == 3) {
            val list = arrayListOf<SCPointW>()
            mRecordArray.forEach {
                list.add(SCDrawingDefines.copySCPointWFToSCPointW(it))
            }
            mSubRecordArray = list
        } else {
            val list = arrayListOf<SCPointW>()
            list.add(SCDrawingDefines.copySCPointWFToSCPointW(mRecordArray[mRecordArray.size-1]))
            list.add(SCDrawingDefines.copySCPointWFToSCPointW(mRecordArray[mRecordArray.size-2]))
            mSubRecordArray = list
        }
        mBackListen?.completion(mSubRecordArray)
    }


    /*多点绘制*/
    open fun addPoints(pointList: ArrayList<SCPointWF>?) {
        if (pointList == null || pointList.size != 3) {
            return
        }
        // Speeds for the window are updated before any width is derived from them.
        SCPointWF.updateSpeedWithPoints(pointList)
        //处理画笔起始状态
        if (isPathEmpty()) {
            // The start cap is added only while no right points exist; mPrePoint then begins at
            // the window's first point.
            addStartPoints(pointList = pointList)
            mPointBeforePrePoint = mRightPoints.first()
            mPrePoint = PointF(pointList[0].x, pointList[0].y)
        }
        //添加中间点
        addMiddlePoints(pointsModel = pointList)

        //处理结束点
        if (pointList.last().mode == 2) {
            // The end cap is added after the middle join, so cap points come last on both sides.
            addEndPointsWithPoints(pointModels = pointList)
        }

        //处理本次path的点
        val newPrePointsWithCurrent = arrayListOf(PointF(mPrePoint.x, mPrePoint.y))
        newPrePointsWithCurrent.addAll(SCPointWF.pointsArrayFromModels(models = pointList))
        newPrePointsWithCurrent.add(mPointBeforePrePoint)

        //更新状态
        mPointBeforePrePoint = mPrePoint
        // mPrePoint and mPointBeforePrePoint shift forward by one window on each call.
        mPrePoint = PointF(pointList.first().x, pointList.first().y)
        mLastDrawnPointModel = pointList.last()

    }

    /**
     * Traces backward over [L2, L1, R0..Rn, L(size-2)], using each point as the control and the
     * midpoint to its predecessor as the end. Starting where the left edge ended, it passes the
     * second-to-last left vertex, runs down the right side and stops at the midpoint of L1 and L2.
     * With two or fewer left points, nothing is added.
     */
    private fun bezierPath() {

        val posArray = arrayListOf<PointF>()
        val contorlPoints = mLeftPoints
        val length = contorlPoints.count()
        if (length > 2) {
            posArray.add(mLeftPoints[2])
            posArray.add(mLeftPoints[1])
            posArray.addAll(mRightPoints)
            posArray.add(mLeftPoints[length - 2])
        }

        val pointsCount = posArray.count()
        run {
            var index = pointsCount - 1
            while (index >= 1) {
                val point = posArray[index]
                val point1 = posArray[index - 1]
                val m = midPoint(point, point1)
                quadTo(point.x, point.y, m.x, m.y)
                index--
            }
        }
    }

    companion object {

        /**
         * Force at or above 7 counts as full pressure, and speed at or above kMaxSpeed removes the
         * speed term entirely.
         */
        const val kMaxForce = 7f

        const val kMaxSpeed = 900

        fun midPoint(point1: PointF, point2: PointF): PointF {
            return PointF(((point1.x + point2.x) / 2f), ((point1.y + point2.y) / 2f))
        }

    }

    /**
     * True for brush modes from PEN through CHALK_INNER in SCBrushMode ordering.
     */
    private fun isNeedThressPoints(): Boolean {
        val mode = this.opt.mode
        return (mode >= SCBrushMode.PEN) && (mode <= SCBrushMode.CHALK_INNER)
    }

    private fun isPathEmpty(): Boolean {
        return mRightPoints.size == 0
    }

    /**
     * 多点模式处理起始点
     */
    open fun addStartPoints(pointList: ArrayList<SCPointWF>) {
        val firstPoint = pointList[0]
        val secondPoint = pointList[1]
        // The cap point is placed by pointLength at twice the half-width along the first two
        // points. It goes on both sides as the stroke tip, then acts as the first point's
        // predecessor when that point's side points are computed.
        val radius = halfWidthForPoints(point = firstPoint)
        val newPoint = SCPointWF.pointLength(
                PointF(firstPoint.x, firstPoint.y),
                PointF(secondPoint.x, secondPoint.y),
                radius * 2,
                isFrontDirection = true
        )
        addTwoSidePoint(newPoint)

        val nearPointsForFirstPoint = arrayOf(
                SCPointWF(newPoint.x, newPoint.y),
                pointList[0],
                pointList[1]
        )
        addSidePointsWithPoints(arrayListOf(*nearPointsForFirstPoint))
    }

    open fun halfWidthForPoints(point: SCPointWF): Float {
        val maxWidth = mMaxWidth
        val minWidth = mMinWidth
        val speedScale: Float = speedScale()
        // The speed term max(0, 1 - speed/900), weighted by speedScale, plus the force term min(1,
        // force/7)·0.5 is divided by speedScale + 0.5, mapped into [min, max] and halved. With
        // widths 1 and 10: speed 450 and force 3.5 give 1.25/2.5 = 0.5, so width 5.5 and
        // half-width 2.75.
        return (((0.toFloat().coerceAtLeast(
                1 - point.speed / kMaxSpeed) * speedScale + minOf(1f, point.force / kMaxForce) * 0.5f) / (speedScale + 0.5f) * (maxWidth - minWidth)) + minWidth) / 2
    }

    open fun addTwoSidePoint(point: PointF) {
        // The same point on both sides pinches the outline to a tip.
        addLeftPoint(point)
        addRightPoint(point)
    }

    /**
     * Weight of the speed term against the fixed 0.5 force weight; subclasses may override it.
     */
    open fun speedScale() = 2f

    private fun addLeftPoint(point: PointF) {
        // Each new left point adds a quadratic to the midpoint between it and the previous point,
        // with the previous point as the control; moveTo is used while this path itself is still
        // empty.
        if (mLeftPoints.size > 0) {
            val leftLast = PointF(mLeftPoints.last().x, mLeftPoints.last().y)
            val midPt = midPoint(leftLast, point)
            if (isEmpty()) {
                mLeftPath.moveTo(midPt.x, midPt.y)
            } else {
                mLeftPath.quadTo(
                        leftLast.x,
                        leftLast.y,
                        midPt.x,
                        midPt.y
                )
            }
        }
        mLeftPoints.add(point)
        mRecordArray.add(SCPointWF.buildDrawPoinntModel(point))
    }

    private fun addRightPoint(point: PointF) {
        mRightPoints.add(point)
        mRecordArray.add(SCPointWF.sidePointModel(point))
    }

    /**
     * 根据三个点，添加线段左右的绘制点
     */
    open fun addSidePointsWithPoints(pointsModels: ArrayList<SCPointWF>) {
        val first = PointF(pointsModels[0].x, pointsModels[0].y)
        val center = PointF(pointsModels[1].x, pointsModels[1].y)
        val end = PointF(pointsModels[2].x, pointsModels[2].y)
        val pointHalfWidth = halfWidthForPoints(point = pointsModels[1])
        // The slope runs from the previous point to the next one, so the side points at the centre
        // follow that chord.
        val slope = SCPointWF.slopePoint(first, end)
        addSidePointsWithPoint(center, pointHalfWidth, slope)
    }

    /**
     * 根据一个点，及一个斜率，添加线段左右的绘制点
     */
    open fun addSidePointsWithPoint(point: PointF, width: Float, angle: Float) {
        addLeftPoint(SCPointWF.sidePointWithPoint(point, width, angle, false))
        addRightPoint(SCPointWF.sidePointWithPoint(point, width, angle, true))
    }

    /**
     * 添加中间点（一次添加一侧）
     */
    open fun addMiddlePoints(pointsModel: ArrayList<SCPointWF>) {
        // When angleWithPoints returns less than 0.1π (18 degrees), the three-point special join
        // is used; otherwise each side gets one point.
        val angleJudgeThreshold = 0.1 * Math.PI
        val angle = SCPointWF.angleWithPoints(models = pointsModel)
        val angleJudge = angle < angleJudgeThreshold
        if (angleJudge) {
            val newPoints = specialJoinPointsWithPoints(pointsModels = pointsModel)
            // Both sides get the same list; addSidePoints may reverse it in place, but each call
            // re-checks the distances against its own side's last point.
            addSidePoints(pointsArray = newPoints, isRightSide = false)
            addSidePoints(pointsArray = newPoints, isRightSide = true)
        } else {
            addSidePointsWithPoints(pointsModels = pointsModel)
        }
    }

    open fun specialJoinPointsWithPoints(pointsModels: ArrayList<SCPointWF>): ArrayList<PointF> {
        val first = PointF(pointsModels[0].x, pointsModels[0].y)
        val center = PointF(pointsModels[1].x, pointsModels[1].y)
        val end = PointF(pointsModels[2].x, pointsModels[2].y)
        var slopeBefore = SCPointWF.slopePoint(first, center)
        var slopeAfter = SCPointWF.slopePoint(end, center)
        //针对尖角特殊处理
        if (SCPointWF.isClockWise(pointsModels)) {
            // On clockwise windows the swap exchanges which segment's slope each side point uses.
            val temp = slopeBefore
            slopeBefore = slopeAfter
            slopeAfter = temp
        }
        val pointHalfWidth = halfWidthForPoints(point = pointsModels[1])
        val sp1 =
                SCPointWF.sidePointWithPoint(center, pointHalfWidth, slopeAfter, true)
        // sp2 comes from pointLength on first and centre at one half-width and sits between the
        // two side points in the returned list.
        val sp2 = SCPointWF.pointLength(
                first,
                center,
                pointHalfWidth,
                isFrontDirection = false
        )
        val sp3 = SCPointWF.sidePointWithPoint(
                center,
                pointHalfWidth,
                slopeBefore,
                false
        )
        return arrayListOf(sp1, sp2, sp3)
    }

    open fun addSidePoints(pointsArray: ArrayList<PointF>, isRightSide: Boolean) {
        //如果左右点不一致，则置换顺序
        val pointSide = if (isRightSide) mRightPoints else mLeftPoints
        val pointEnd = pointSide.last()
        val firstSide = pointsArray.first()
        val secondSide = pointsArray.last()
        val distance1 =
                SCDrawingDefines.distanceBetweenPointF(pointEnd, firstSide)
        val distance2 =
                SCDrawingDefines.distanceBetweenPointF(pointEnd, secondSide)
        // If the first candidate is farther from the side's last point, the list is reversed; with
        // distances 8 and 3, the nearer point is appended first and the side stays continuous.
        if (distance1 > distance2) {
            pointsArray.reverse()
        }
        //遍历添加对应侧的点数组
        pointsArray.forEach {
                point ->
            if (isRightSide) {
                addRightPoint(point)
            } else {
                addLeftPoint(point)
            }
        }
    }

    open fun addEndPoints(pointModels: ArrayList<SCPointWF>) {
        val pointCenter = PointF(pointModels[1].x, pointModels[1].y)
        val pointEnd = PointF(pointModels.last().x, pointModels.last().y)

        //副线
        val pointHalfWidth = halfWidthForPoints(point = mLastDrawnPointModel)
        val newPoint = SCPointWF.pointLength(
                pointCenter, pointEnd, pointHalfWidth, false
        )

        addTwoSidePoint(newPoint)

    }

    open fun addEndPointsWithPoints(pointModels: ArrayList<SCPointWF>) {
        // The middle point is the base and the first point gives the direction; the extrapolated
        // point takes the middle point's force and speed, so the end cap is centred on the middle
        // point rather than the newest one.
        val firstPoint = pointModels[1]
        val secondPoint = pointModels[0]
        val radius = halfWidthForPoints(point = firstPoint)
        val newPoint = SCPointWF.pointLength(
                PointF(firstPoint.x, firstPoint.y),
                PointF(secondPoint.x, secondPoint.y),
                radius*2,
                isFrontDirection = true
        )
        val nearPointsForFirstPoint = arrayOf(
                pointModels[0],
                pointModels[1],
                SCPointWF(newPoint.x, newPoint.y, force = pointModels[1].force, speed = pointModels[1].speed)
        )
        addEndPoints(arrayListOf(*nearPointsForFirstPoint))
    }

    /**
     * Default minimum width; subclasses can override it to change the thinnest part of the stroke.
     */
    open fun minWidthWithPenType(opt: SCBrushOpt): Float {
        return 1f
    }

    /**
     * Default maximum width, reached at zero speed with full force.
     */
    open fun penWidthWithType(opt: SCBrushOpt): Float {
        return 10f
    }


}
