/*
 * Models one stroke drawn on a course page as an ordered list of points plus brush, page and path
 * data, and converts it to and from a comma-separated trace. drawLineFromStrTrace parses a trace
 * into an instance. toString writes the bracketed form, whose first sixteen fields use the same
 * index layout the parser reads. mergeWith joins two fragments of the same path into a new action
 * and leaves both inputs unchanged. copy and newDrawlineWithOffset derive new actions from an
 * existing one: the first shares the point list and brush object, and the second builds new points
 * rescaled by a zoom factor.
 */
package com.dalvator.teacher.modules.live.datamodels.coursedatamodels

import com.dalvator.common.utils.Logger
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushColor
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushMode
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushOpt
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCBrushWidthType
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.reverseARGB
import com.dalvator.teacher.modules.live.networkbean.CourseDetailBean

class SCDrawingActionLine : SCDrawingAction(actionType = SCAction.DRAWING_DRAW_LINE) {
    var mTopOffset = 0
    var mTotalSum = 0
    var mDrawingWidth = 0
    var mDrawingHeight = 0
    /**
     * Defaults to a plain line in the first color at normal width until a parsed trace or a caller
     * replaces it; mergeWith and newDrawlineWithOffset rebuild it as a new SCBrushOpt from its
     * mode, color and width.
     */
    var mBrushOpt = SCBrushOpt(SCBrushMode.LINE, SCBrushColor.SCBrushColor0, SCBrushWidthType.BRUSH_WIDTH_NORMAL)
    var mIsStraight = false
    /**
     * Identifies the stroke this fragment belongs to; mergeWith only joins fragments whose path
     * IDs are equal.
     */
    var mDrawPathID = 0L
    /**
     * Points in drawing order; toString writes each one as (x,y,cid), and copy hands this same
     * list object to the copy, so adding to one list adds to the other.
     */
    var mDrawingPoints: java.util.ArrayList<SCPointW> = ArrayList()
    var mLineSource = 0
    /**
     * Written as field 15 of the trace; a parsed trace without a numeric value there leaves it at
     * 0.
     */
    var mToFill = 0

    /**
     * Returns null, meaning no merge, when the other action is not a line, belongs to another
     * path, or has no points, when this action has no points, or when the two point counts
     * together exceed CourseDetailBean.MAX_NUM_POINTS_IN_ACTION; that limit is checked on the raw
     * counts, before any repeated point is dropped.
     */
    override fun mergeWith(anotherAction: SCDrawingAction): SCDrawingAction? {
        if (anotherAction !is SCDrawingActionLine) {
            return null
        }
        // Only allow combining if the path ID is the same
        if (anotherAction.mDrawPathID != this.mDrawPathID) {
            return null
        }
        if (anotherAction.mDrawingPoints.isEmpty() || this.mDrawingPoints.isEmpty()) {
            return null
        }
        if ((anotherAction.mDrawingPoints.size + this.mDrawingPoints.size) > CourseDetailBean.MAX_NUM_POINTS_IN_ACTION) {
            return null
        }

        // Keep only the first point of each cid from the other action
        val deDupedAnotherActionPoints: java.util.ArrayList<SCPointW> = java.util.ArrayList()
        // The filter rescans the kept list for every point, so this loop grows with the square of
        // the point count, which the size limit above bounds.
        for (aPoint in anotherAction.mDrawingPoints) {
            if (0 == deDupedAnotherActionPoints.filter { anotherPoint -> aPoint.cid == anotherPoint.cid }.size) {
                deDupedAnotherActionPoints.add(aPoint)
            }
        }
        // Compare each point with the last point of the same cid in this action
        val matchedPoints: MutableList<SCPointW>  = java.util.ArrayList()
        for (aPoint in deDupedAnotherActionPoints) {
            val lastSameCid = this.mDrawingPoints.lastOrNull { anotherPoint -> aPoint.cid == anotherPoint.cid }
            if (lastSameCid == null || lastSameCid.x != aPoint.x || lastSameCid.y != aPoint.y) {
                matchedPoints.add(aPoint)
            }
        }
        // After this removal the list holds only a first point of some cid whose coordinates
        // repeat the last point of that cid in this action; those are the overlap to skip.
        // Example: this has (1,1,c) then (5,5,c) and the other has (5,5,c) then (6,6,c); the kept
        // list is [(5,5,c)], and because this action's last c point is also (5,5), it is not
        // matched and stays.
        for (matchedPoint in matchedPoints) {
            deDupedAnotherActionPoints.remove(matchedPoint)
        }

        // Every header field comes from this action; the other action contributes nothing but
        // points.
        val combined = SCDrawingActionLine()
        combined.mReceiptID = this.mReceiptID
        combined.mActionType = this.mActionType
        combined.mDrawingIndex = this.mDrawingIndex
        combined.mMaterialID = this.mMaterialID
        combined.mPageNum = this.mPageNum
        combined.mSendData = this.mSendData
        combined.mTopOffset = this.mTopOffset
        combined.mTotalSum = this.mTotalSum
        combined.mDrawingWidth = this.mDrawingWidth
        combined.mDrawingHeight = this.mDrawingHeight
        combined.mBrushOpt = SCBrushOpt(mBrushOpt.mode, mBrushOpt.color, mBrushOpt.width)
        combined.mIsStraight = this.mIsStraight
        combined.mDrawPathID = this.mDrawPathID
        combined.mOriginatorUserID = this.mOriginatorUserID
        combined.mToFill = this.mToFill
        // Points are copied into new SCPointW objects, so the merged action shares no point
        // instances with either input.
        for (point in this.mDrawingPoints) {
            combined.mDrawingPoints.add(SCPointW(point.x, point.y, point.cid, point.force))
        }

        // add the points of the other action that do not repeat the last point of this action
        val lastIndex = anotherAction.mDrawingPoints.size - 1
        lastIndex.let { lastIndex ->
            if (lastIndex >= 0) {
                for (idx in 0..lastIndex) {
                    var found = false
                    for (filteredPoint in deDupedAnotherActionPoints) {
                        if (filteredPoint == anotherAction.mDrawingPoints[idx]) {
                            found = true
                        }
                    }
                    if (!found) {
                        val point = anotherAction.mDrawingPoints[idx]
                        combined.mDrawingPoints.add(SCPointW(point.x, point.y, point.cid, point.force))
                    }
                }
            }
        }

        return combined
    }

    /**
     * Produces the bracketed trace: sixteen header fields followed by the points, each written as
     * (x,y,cid) with commas between points.
     */
    override fun toString(): String {
        var points = ""

        for ((idx, aPoint) in mDrawingPoints.withIndex()) {
            if (idx == 0) {
                points += "(${aPoint.x},${aPoint.y},${aPoint.cid})"
            } else {
                points += ",(${aPoint.x},${aPoint.y},${aPoint.cid})"
            }
        }

        // MORE_DASH has no calligraphy type of its own in this format: it is written as DASH with
        // the following flag set to 1, and every other mode writes that flag as 0.
        var moreDash = 0
        var brushMode = mBrushOpt.mode
        if (brushMode == SCBrushMode.MORE_DASH) {
            brushMode = SCBrushMode.DASH
            moreDash = 1
        }
        // Field order: index, action type, material, page, top offset, total sum, width, height,
        // brush width type, mode, more-dash flag, originator, straight flag as an Int, path ID,
        // color through reverseARGB, fill flag, then the points.
        return "[$mDrawingIndex,$mActionType,$mMaterialID,$mPageNum,$mTopOffset,$mTotalSum,$mDrawingWidth,$mDrawingHeight,${mBrushOpt.width.brushWidthType},${brushMode.calligraphyType},$moreDash,$mOriginatorUserID,${mIsStraight.toInt()},$mDrawPathID,${mBrushOpt.color.reverseARGB()},${mToFill},$points]"
    }

    /**
     * Builds a copy field by field. mBrushOpt and mDrawingPoints are assigned by reference, so the
     * copy shares the brush object and point list with this action; mReceiptID is not copied.
     */
    fun copy(): SCDrawingActionLine {
        val drawingActionLine = SCDrawingActionLine()

        drawingActionLine.mTopOffset = mTopOffset
        drawingActionLine.mTotalSum = mTotalSum
        drawingActionLine.mDrawingWidth = mDrawingWidth
        drawingActionLine.mDrawingHeight = mDrawingHeight
        drawingActionLine.mBrushOpt = mBrushOpt
        drawingActionLine.mIsStraight = mIsStraight
        drawingActionLine.mDrawPathID = mDrawPathID
        drawingActionLine.mDrawingPoints = mDrawingPoints
        drawingActionLine.mLineSource = mLineSource
        drawingActionLine.mDrawingIndex = mDrawingIndex
        drawingActionLine.mOriginatorUserID = mOriginatorUserID
        drawingActionLine.mMaterialID = mMaterialID
        drawingActionLine.mPageNum = mPageNum
        drawingActionLine.mSendData = mSendData
        drawingActionLine.mTimeStampReceiving = mTimeStampReceiving
        drawingActionLine.mToFill = mToFill
        return drawingActionLine
    }


    /**
     * Returns a new line whose points are shifted and scaled: x becomes (x + zoomedOffsetX) /
     * zoomScale and y becomes y / zoomScale, both truncated toward zero by toInt, while cid and
     * force are kept. Example: x=100, y=50, zoomedOffsetX=20, zoomScale=2.0 gives (60, 25). Width,
     * height and top offset are copied unchanged.
     */
    fun newDrawlineWithOffset(zoomedOffsetX: Int, zoomScale: Float): SCDrawingAction? {
        val newLine = SCDrawingActionLine()
        newLine.mReceiptID = this.mReceiptID
        newLine.mActionType = this.mActionType
        newLine.mDrawingIndex = this.mDrawingIndex
        newLine.mMaterialID = this.mMaterialID
        newLine.mPageNum = this.mPageNum
        newLine.mSendData = this.mSendData
        newLine.mTopOffset = this.mTopOffset
        newLine.mTotalSum = this.mTotalSum
        newLine.mDrawingWidth = this.mDrawingWidth
        newLine.mDrawingHeight = this.mDrawingHeight
        newLine.mBrushOpt = SCBrushOpt(mBrushOpt.mode, mBrushOpt.color, mBrushOpt.width)
        newLine.mIsStraight = this.mIsStraight
        newLine.mDrawPathID = this.mDrawPathID
        newLine.mOriginatorUserID = this.mOriginatorUserID

        newLine.mToFill = mToFill
        for (d in this.mDrawingPoints) {
            val reOffset = SCPointW(((d.x + zoomedOffsetX)/zoomScale).toInt(), (d.y /zoomScale).toInt() , d.cid, d.force)
            newLine.mDrawingPoints.add(reOffset)
        }

        return newLine
    }

    companion object {
        /**
         * Parses a comma-separated trace into a line action. Returns null when the trace has fewer
         * than 15 pieces, when SCAction.indexOfFirstNonNumeric finds a bad value in fields 2 to
         * 13, when a point is malformed, or when fewer than two points are found.
         */
        fun drawLineFromStrTrace(actionString: String): SCDrawingActionLine? {
            // This split runs over the whole string, points included, so items beyond the header
            // are fragments of point text.
            val items = actionString.split(",")

            if (items.size < 15) {
                return null
            }

            SCAction.indexOfFirstNonNumeric(items, 2, 13).let { errIdx ->
                if (errIdx != null) {
                    Logger.d("LiveBroadcast: $errIdx of $actionString is non numeric")
                    return null
                }
            }

            val drawLineAction = SCDrawingActionLine()

            // Field 1, the action type, and field 10, the more-dash flag, are not read; the type
            // comes from the constructor.
            drawLineAction.mDrawingIndex = items[0].toInt()
            drawLineAction.mMaterialID = items[2].toLong()
            drawLineAction.mPageNum = items[3].toInt()
            drawLineAction.mTopOffset = items[4].toInt()
            drawLineAction.mTotalSum = items[5].toInt()
            drawLineAction.mDrawingWidth = items[6].toInt()
            drawLineAction.mDrawingHeight = items[7].toInt()
            val brushWidth = items[8].toInt()
            val brushShape = items[9].toInt()
            drawLineAction.mOriginatorUserID = items[11].toLong()
            drawLineAction.mIsStraight = items[12].toInt() == 1
            drawLineAction.mDrawPathID = items[13].toLong()
            drawLineAction.mBrushOpt = SCBrushOpt(
                SCAction.modeFromInt(brushShape),
                SCAction.brushColorFromStr(items[14]),
                SCAction.brushWidthFromInt(brushWidth)
            )
            // Because items also holds the point fragments, this branch runs whenever the trace
            // has points. When the trace has no fill field, items[15] is a fragment such as "(12"
            // that toIntOrNull rejects, so mToFill stays 0.
            if (items.size >= 16) {
                drawLineAction.mToFill = items[15].toIntOrNull() ?: 0
            }
            // Every piece after the first begins with one point, such as "12,34,5)"; only its
            // first two numbers are read into the two-argument SCPointW constructor, so the
            // written cid is not read back.
            val points = actionString.split(",(")

            for (pointIndex in (1 until points.size)) {
                val pointItems = points[pointIndex].split(",")
                if (pointItems.size < 2) {
                    return null
                }
                SCAction.indexOfFirstNonNumeric(pointItems, 0, 1).let { errIdx ->
                    if (errIdx != null) {
                        Logger.d("LiveBroadcast: $errIdx of $actionString is non numeric")
                        return null
                    }
                }
                val drawPoint = SCPointW(pointItems[0].toInt(), pointItems[1].toInt())
                drawLineAction.mDrawingPoints.add(drawPoint)
            }

            // A line needs at least two points, so a trace with zero or one point is rejected.
            if (drawLineAction.mDrawingPoints.size < 2) {
                return null
            }

            return drawLineAction
        }
    }
}
