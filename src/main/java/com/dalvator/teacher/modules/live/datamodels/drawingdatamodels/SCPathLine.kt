/*
 * Builds and joins drawable stroke lines from sampled points. Straight lines defer to
 * SCPath.initPath. Curved lines keep their raw points in mOriginPath and draw them as three parts,
 * added in this order: a straight head, a chain of quadratic curves through point midpoints, and a
 * straight tail. The first two and last two raw points are kept as seam points, so addPathEx can
 * bridge into a following line with a short join curve instead of a full rebuild. The newPath*
 * methods copy this line's metadata into a fresh instance and run initPath on transformed points.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.Path
import android.graphics.PointF
import android.util.Size

import com.dalvator.common.utils.Logger

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * line component
 */
class SCPathLine(
    override val opt: SCBrushOpt,
    override val pathId: Long,
    val startTm: Int,
    val seq: Int,
    var lastTm: Int,
    val isStraight: Boolean = true,
    var firstSeq: Int = -1,
    var lastSeq: Int = -1,
    var toFill: Int = 0
) : SCPath(opt, pathId) {
    /**
     * Head, middle and tail of the smoothed curve as produced by calcMiniCurve; addPathEx extends
     * mPath1 and replaces mPath2 when stitching.
     */
    private val mPath0 = Path()
    private val mPath1 = Path()
    private val mPath2 = Path()
    /**
     * The first two and last two raw points after reBezier, or every raw point when there are
     * fewer than three; these are the seam points used for joining.
     */
    private val startPts = arrayListOf<SCPointWF>()
    private val endPts = arrayListOf<SCPointWF>()

    override fun initPath(pointList: ArrayList<SCPointWF>?) {
        if (pointList != null) {
            // Curved lines append copies holding only position and visible size, so other point
            // fields take their constructor defaults. The minY/maxY bounds widen by one pixel on
            // each side of every y.
            if (isBezierAble()) {
                for (point in pointList) {
                    mOriginPath.add(
                        SCPointWF(
                            point.x,
                            point.y,
                            visibleWidth = point.visibleWidth,
                            visibleHeight = point.visibleHeight
                        )
                    )
                    lastX = point.x
                    lastY = point.y
                    //修改最小点宽高
                    minY = min(lastY.toInt() - 1, minY)
                    maxY = max(lastY.toInt() + 1, maxY)
                }
                reBezier()
            } else {
                super.initPath(pointList)
            }
        }
    }

    /**
     * Scales by needSize.width over the first point's visibleWidth, then by zoom. xOffset is added
     * after scaling, while yOffset is scaled along with y. Example: width 1000 over visibleWidth
     * 500 gives pathScale 2, so with zoom 1 and offsets 5 the point (10, 20) becomes (25, 50).
     */
    fun newPath( xOffset: Float, yOffset: Float, zoomScale: Float = 1f, needSize: Size): SCPath {
        val linePath =
            SCPathLine(opt, pathId, startTm, seq, lastTm, isStraight, firstSeq, lastSeq, toFill)
        var result: ArrayList<SCPointWF> = arrayListOf()
        var pathScale = 0f//老的基准宽
        mOriginPath.map { point ->
            if (pathScale == 0f) {
                pathScale = needSize.width.toFloat() / point.visibleWidth
            }
            result.add(
                SCPointWF(
                    (point.x * zoomScale * pathScale+xOffset),
                    (point.y + yOffset) * zoomScale * pathScale,
                    visibleWidth = needSize.width,
                    visibleHeight = needSize.height
                )
            )
        }
        linePath.initPath(result)
        return linePath
    }

    /**
     * Shifts each point and then scales it, keeping the original visible size: offsets (5, 5) with
     * zoom 2 turn (10, 20) into (30, 50).
     */
    fun newPathOffsetBy( xOffset: Float, yOffset: Float, zoomScale: Float = 1f): SCPathLine {
        val linePath =
            SCPathLine(opt, pathId, startTm, seq, lastTm, isStraight, firstSeq, lastSeq, toFill)
        var result: ArrayList<SCPointWF> = arrayListOf()
        mOriginPath.map { point ->
            result.add(
                SCPointWF(
                    ((point.x+xOffset) *zoomScale),
                    ((point.y+yOffset) *zoomScale) ,
                    visibleWidth = point.visibleWidth,
                    visibleHeight = point.visibleHeight
                )
            )
        }
        linePath.initPath(result)
        return linePath
    }

    /**
     * Both axes use the width ratio only, so (3, 4) at visibleWidth 800 becomes (6, 8) for a
     * 1600-wide size, whatever the heights are.
     */
    fun newPathWithNeedSize(needSize : Size):SCPathLine{
        val linePath =
            SCPathLine(opt, pathId, startTm, seq, lastTm, isStraight, firstSeq, lastSeq, toFill)
        var result: ArrayList<SCPointWF> = arrayListOf()
        var pathScale = 0f//老的基准宽
        mOriginPath.map { point ->
            if (pathScale == 0f) {
                pathScale = needSize.width.toFloat() / point.visibleWidth
            }
            result.add(
                SCPointWF(
                    (point.x * pathScale),
                    point.y * pathScale,
                    visibleWidth = needSize.width,
                    visibleHeight = needSize.height
                )
            )
        }
        linePath.initPath(result)
        return linePath
    }


    override fun isBezierAble(): Boolean {
        return !isStraight
    }

    fun isToFill() = toFill == 1

    override fun isMergeAble(path: SCPath): Boolean =
        path is SCPathLine && pathId == path.pathId && opt.isSameBrushOpt(path.opt)

    /**
     * Appends linePath's points only when both lines are curved and share pathId and brush;
     * otherwise this line is unchanged. On success the last point, sequence and time are taken
     * from linePath.
     */
    fun addPathEx(linePath: SCPathLine) {
        val joinPoints = arrayListOf<SCPointWF>()

        if (isMergeAble(linePath) && this.isBezierAble() && linePath.isBezierAble() && linePath.mOriginPath.isNotEmpty()) {
            var reBezier = false
            val size1 = mOriginPath.size
            val size2 = linePath.mOriginPath.size

            // Endpoints less than a Manhattan distance of 2 apart count as one point, so
            // linePath's first raw point and first seam point are dropped.
            if (dist2F(mOriginPath.last(), linePath.mOriginPath.first()) < 2f && linePath.mOriginPath.size > 1) {//如果两个path连续,两个线上的重叠点删除一个
                mOriginPath.addAll(linePath.mOriginPath.subList(1, linePath.mOriginPath.size))
                joinPoints.addAll(endPts)
                joinPoints.addAll(linePath.startPts.subList(1, linePath.startPts.size))

            } else {
                mOriginPath.addAll(linePath.mOriginPath)
                joinPoints.addAll(endPts)
                joinPoints.addAll(linePath.startPts)
            }
            // Stitching needs four seam points (this line's last two plus linePath's first two)
            // and enough points on both sides. The contiguous branch gives at most three seam
            // points, so it always rebuilds from mOriginPath.
            if (joinPoints.size < 4 || size1 < 4 || size1 + size2 < 7) {
                reBezier = true
            }
            this.lastX = linePath.lastX
            this.lastY = linePath.lastY
            this.lastSeq = linePath.lastSeq
            this.lastTm = linePath.lastTm
            if (isBezierAble()) {
                if (reBezier) {
                    reBezier()
                } else {
                    var newPath0 = Path()
                    var newPath2 = Path()
                    // With four seam points this curves from the midpoint of this line's last two
                    // points, where mPath1 ended, to the midpoint of linePath's first two, where
                    // its mPath1 starts. newPath0 receives that bridge as its middle part.
                    calcMiniCurve(joinPoints, null, newPath0, newPath2)
                    //新路径的中间部分 = 创建出的中间部分 + 第二个路径的整个中间部分（曲线）
                    mPath1.addPath(newPath0)
                    mPath1.addPath(linePath.mPath1)
                    //新路径的结尾部分=1.第二个路径只有两个点的话，用新创建的 2.用第二个路径的结尾部分
                    if (2 == size2) {
                        mPath2.set(newPath2)
                    } else {
                        mPath2.set(linePath.mPath2)
                    }
                    //更新新路径结束点
                    endPts.clear()
                    // Needs at least two origin points, which size1 of at least 4 guarantees on
                    // this branch.
                    endPts.addAll(mOriginPath.subList(mOriginPath.size - 2, mOriginPath.size))
                    // The drawn path is rebuilt from the three parts; mPath0 and startPts still
                    // describe this line's own start.
                    reset()
                    addPath(mPath0)
                    addPath(mPath1)
                    addPath(mPath2)
                }
            } else {
                Logger.e("LiveBroadcast we shouldn't reach here. this: ${this.isBezierAble()}  linePath: ${linePath.isBezierAble()}")
                addPath(linePath)
            }
        }
    }

    /**
     * Midpoint smoothing: path0 runs straight from the first point to the first midpoint. path1
     * adds one quadratic per interior point, with that point as control and the next midpoint as
     * end. path2 runs straight from the last midpoint to the last point. For (0,0), (10,0),
     * (10,10): path0 is (0,0)-(5,0), path1 curves from (5,0) via (10,0) to (10,5), and path2 is
     * (10,5)-(10,10). Fewer than three points leave every path untouched.
     */
    private fun calcMiniCurve(pts: ArrayList<SCPointWF>, path0: Path?, path1: Path, path2: Path?) {
        if (pts.size < 3) {
            return //nothing to do
        }
        val prevMid = PointF(0f, 0f)
        val curMid = PointF(0f, 0f)
        for (i in 0 until pts.size) {
            if (i == 0) {
                path0?.moveTo(pts[i].x, pts[i].y)
                curMid.set(
                    (pts[i].x + pts[i + 1].x) / 2f,
                    (pts[i].y + pts[i + 1].y) / 2f
                )
                path0?.lineTo(curMid.x, curMid.y)
                path1.moveTo(curMid.x, curMid.y)
                prevMid.set(curMid)
            } else if (i == pts.size - 1) {
                path2?.moveTo(prevMid.x, prevMid.y)
                path2?.lineTo(pts[i].x, pts[i].y)
            } else {
                curMid.set(
                    (pts[i].x + pts[i + 1].x) / 2f,
                    (pts[i].y + pts[i + 1].y) / 2f
                )
                path1.quadTo(pts[i].x, pts[i].y, curMid.x, curMid.y)
                prevMid.set(curMid)
            }
        }
    }

    /**
     * Rebuilds all parts from mOriginPath. With fewer than three points, head and tail become the
     * same polyline but only the head is drawn, and both seam lists hold every point. Needs at
     * least one point, since index 0 and last() fail on an empty list.
     */
    private fun reBezier() {
        clear()
        if (mOriginPath.size >= 3) {
            calcMiniCurve(mOriginPath, mPath0, mPath1, mPath2)
            addPath(mPath0)
            addPath(mPath1)
            addPath(mPath2)
            startPts.addAll(mOriginPath.subList(0, 2))
            endPts.addAll(mOriginPath.subList(mOriginPath.size - 2, mOriginPath.size))
        } else {
            mPath0.moveTo(mOriginPath[0].x, mOriginPath[0].y)
            mPath2.moveTo(mOriginPath[0].x, mOriginPath[0].y)
            for (i in 1 until mOriginPath.size) {
                mPath0.lineTo(mOriginPath[i].x, mOriginPath[i].y)
                mPath2.lineTo(mOriginPath[i].x, mOriginPath[i].y)
            }
            addPath(mPath0)
            startPts.addAll(mOriginPath)
            endPts.addAll(mOriginPath)
        }
        lastX = mOriginPath.last().x
        lastY = mOriginPath.last().y
    }

    /**
     * Manhattan distance: (0, 0) and (1, 0.5) give 1.5.
     */
    fun dist2F(p1: SCPointWF, p2: SCPointWF): Float = abs(p1.x - p2.x) + abs(p1.y - p2.y)

    /**
     * Leaves mOriginPath intact so the raw points survive for the next rebuild.
     */
    private fun clear() {
        reset()
        mPath0.reset()
        mPath1.reset()
        mPath2.reset()
        startPts.clear()
        endPts.clear()
    }
}
