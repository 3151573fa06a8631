/*
 * Models a chalk stroke as two paths built from one point list: this outer path and an inner one
 * in CHALK_INNER mode with the same color, width and pen width. initPath feeds the same points to
 * both paths, and the copy methods rebuild a fresh pair from the stored original points. When a
 * stroke completes, addCompletionWithList joins the recorded points of both paths into one list
 * for the listener. In that list the inner points' cid values 0 and 1 become 2 and 3.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.util.Size

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean

// 粉笔内层常数
const val kIn = 0.4f
// 外层粉笔常数
const val kOut = 0.3f
// 内外两边的间距
const val kSideSpacing = 2f

class SCPathLineChalkContent(override val opt: SCBrushOpt, override val pathId: Long) : SCPathLineBaseChalkContent(opt, pathId) {

    // 内笔的颜色
    private val innerOpt: SCBrushOpt = SCBrushOpt(SCBrushMode.CHALK_INNER, opt.color, opt.width, opt.penWidth)

    // 内笔的路径
    var innerContent: SCInnerChalkContent = SCInnerChalkContent(innerOpt, SCDataModelBean.getNextEntityID(true))


    /**
     * The inner path is set up before the outer one, and both receive the same list.
     */
    override fun initPath(pointList: ArrayList<SCPointWF>?) {
        innerContent.initPath(pointList)
        super.initPath(pointList)
    }

    /**
     * Uses the same transform as the pen and brush copies: speed divided by zoom squared, force
     * and the createTime remainder mod 10000 multiplied by it, visible size kept. The new instance
     * sets up its inner path through initPath.
     */
    override fun newPathOffsetBy(xOffset: Float, yOffset: Float, zoomScale: Float): SCPathLineChalkContent {
        val newContent = SCPathLineChalkContent(opt, pathId)
        val newPath = arrayListOf<SCPointWF>()
        mOriginSCPointWFPath.forEach {
            val newPoint = SCPointWF((it.x + xOffset) * zoomScale, (it.y + yOffset) * zoomScale)
            newPoint.speed = it.speed / zoomScale / zoomScale
            newPoint.mode = it.mode
            newPoint.createTime = ((it.createTime % 10000) * zoomScale * zoomScale).toLong()
            newPoint.force = it.force * zoomScale * zoomScale
            newPoint.visibleWidth = it.visibleWidth
            newPoint.visibleHeight = it.visibleHeight
            newPath.add(newPoint)
        }
        newContent.initPath(newPath)
        return newContent
    }

    /**
     * Scale comes from the first point only, needSize width over its visibleWidth: 1920 over 960
     * gives 2. Every point, x and y alike, is multiplied by it, and speed, force and time are
     * copied as they are.
     */
    override fun newPathWithNeedSize(needSize: Size): SCPathLineChalkContent {
        val newContent = SCPathLineChalkContent(opt, pathId)
        val newPath = arrayListOf<SCPointWF>()

        var scale = 0f
        mOriginSCPointWFPath.forEach {
            if (scale == 0f) {
                val xScale = needSize.width.toFloat() / it.visibleWidth.toFloat()
                scale = xScale
            }
            newPath.add(SCPointWF(it.x * scale, it.y * scale, visibleWidth = needSize.width, visibleHeight = needSize.height, speed = it.speed, force = it.force, mode = it.mode, createTime = it.createTime))
        }
        newContent.initPath(newPath)
        return newContent

    }

    /**
     * Applies offset, then zoom, then the needSize scale; each point takes needSize as its visible
     * size.
     */
    override fun newPath(xOffset: Float, yOffset: Float, zoomScale: Float, needSize: Size): SCPathLineChalkContent {
        val newContent = SCPathLineChalkContent(opt, pathId)
        val newPath = arrayListOf<SCPointWF>()
        var scale = 0f
        mOriginSCPointWFPath.forEach {
            if (scale == 0f) {
                val xScale = needSize.width.toFloat() / it.visibleWidth.toFloat()
                scale = xScale
            }
            newPath.add(SCPointWF(
                    ((it.x + xOffset) * zoomScale) * scale, ((it.y + yOffset) * zoomScale) * scale,
                    speed = it.speed / zoomScale / zoomScale,
                    createTime = (((it.createTime % 10000) * zoomScale * zoomScale)).toLong(), force = (it.force * zoomScale * zoomScale),
                    mode = it.mode, visibleWidth = needSize.width, visibleHeight = needSize.height))
        }
        newContent.initPath(newPath)
        return newContent
    }

    /**
     * Sends nothing without a listener. The result always lists outer points first and inner
     * points after them, and mSubRecordArray is replaced on each call rather than added to.
     */
    override fun addCompletionWithList(pointList: ArrayList<SCPointWF>?) {
        if (mBackListen == null) {
            return
        }
        // 三个点时: 取全部记录的点
        if (pointList != null && pointList.size == 3) {
            var newPath = arrayListOf<SCPointW>()
            var subPan = arrayListOf<SCPointW>()
            mRecordArray.forEach {
                newPath.add(SCDrawingDefines.copySCPointWFToSCPointW(it))
            }
            innerContent.mRecordArray.forEach {
                val newPoint = SCDrawingDefines.copySCPointWFToSCPointW(it)
                // Inner cid 0 becomes 2 and 1 becomes 3; any other cid passes through unchanged.
                if (newPoint.cid == 0) {
                    newPoint.cid = 2
                } else if (newPoint.cid == 1) {
                    newPoint.cid = 3
                }
                subPan.add(newPoint)
            }
            mSubRecordArray = newPath //先给个默认值
            mSubRecordArray.addAll(subPan)
            mBackListen?.completion(mSubRecordArray)
            return
        }

        //普清的话: 是两个点 --  一个为起始 一个为结束
        var newPath = arrayListOf<SCPointW>()
        var subPan = arrayListOf<SCPointW>()
        // 遍历笔锋上的最后两点
        val recordArrayCnt = mRecordArray.size
        // Needs at least two recorded points in both paths. The last point goes in before the one
        // preceding it, and the inner loop below keeps that same order.
        newPath.add(SCDrawingDefines.copySCPointWFToSCPointW(mRecordArray[recordArrayCnt - 1]))
        newPath.add(SCDrawingDefines.copySCPointWFToSCPointW(mRecordArray[recordArrayCnt - 2]))
        val inRecordArrayCnt = innerContent.mRecordArray.size
        for (i in (inRecordArrayCnt - 1) downTo (inRecordArrayCnt - 2)) {
            val newPoint = SCDrawingDefines.copySCPointWFToSCPointW(innerContent.mRecordArray[i])
            if (newPoint.cid == 0) {
                newPoint.cid = 2
            } else if (newPoint.cid == 1) {
                newPoint.cid = 3
            }
            subPan.add(newPoint)
        }

        mSubRecordArray = newPath //先给个默认值
        mSubRecordArray.addAll(subPan)
        mBackListen?.completion(mSubRecordArray)
    }

}
