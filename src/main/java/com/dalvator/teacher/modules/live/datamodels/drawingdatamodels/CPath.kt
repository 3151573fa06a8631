/*
 * Records drawing commands as a list of segment actions so a stroke can later be replayed onto an
 * android Path, forwards or backwards. Each of moveTo, lineTo, quadTo and cubicTo appends one
 * CPathDrawAction holding copies of its points, then moves lastPoint to the new end. These PointF
 * overloads only record; they add no geometry to the inherited Path. formClosePath replays one
 * action, while addCPath and set merge or share another instance's actions.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.Path
import android.graphics.PointF

class CPath : Path() {
    /**
     * End of the latest segment; every lineTo, quadTo and cubicTo copies it as its first stored
     * point, and clear resets it to the origin.
     */
    var lastPoint: PointF = PointF(0f, 0f)
    var mDrawArray: ArrayList<CPathDrawAction> = arrayListOf()

    data class CPathDrawAction(var mType: SCLineMovementType, var cPoints: ArrayList<PointF>) {
        // Appends this segment to path, which must already sit at the segment's start, or at its
        // end when reverseOrder is set; a MOVE_TO adds nothing. For a quad stored as
        // (0,0),(5,5),(10,0), forward calls quadTo(5,5,10,0) and reverse calls quadTo(5,5,0,0).
        fun formClosePath(path: Path, reverseOrder: Boolean = false) {
            when (mType) {
                SCLineMovementType.MOVE_TO -> {}
                SCLineMovementType.LINE_TO -> {
                    if (reverseOrder)
                        path.lineTo(cPoints[0].x, cPoints[0].y)
                    else
                        path.lineTo(cPoints[1].x, cPoints[1].y)
                }
                SCLineMovementType.QUAD_TO -> {
                    if (reverseOrder)
                        path.quadTo(cPoints[1].x, cPoints[1].y, cPoints[0].x, cPoints[0].y)
                    else
                        path.quadTo(cPoints[1].x, cPoints[1].y, cPoints[2].x, cPoints[2].y)
                }
                SCLineMovementType.CUBIC_TO -> {
                    if (reverseOrder)
                        path.cubicTo(
                            cPoints[2].x,
                            cPoints[2].y,
                            cPoints[1].x,
                            cPoints[1].y,
                            cPoints[0].x,
                            cPoints[0].y
                        )
                    else
                        path.cubicTo(
                            cPoints[1].x,
                            cPoints[1].y,
                            cPoints[2].x,
                            cPoints[2].y,
                            cPoints[3].x,
                            cPoints[3].y
                        )
                }
            }
        }
    }

    fun clear() {
        lastPoint = PointF(0f, 0f)
        mDrawArray.clear()
    }

    fun moveTo(p: PointF) {
        mDrawArray.add(CPathDrawAction(SCLineMovementType.MOVE_TO, arrayListOf(PointF(p.x, p.y))))
        lastPoint.set(p)
    }

    fun lineTo(p: PointF) {
        mDrawArray.add(
            CPathDrawAction(
                SCLineMovementType.LINE_TO,
                arrayListOf(PointF(lastPoint.x, lastPoint.y), PointF(p.x, p.y))
            )
        )
        lastPoint.set(p)
    }

    fun quadTo(c: PointF, p: PointF) {
        mDrawArray.add(
            CPathDrawAction(
                SCLineMovementType.QUAD_TO,
                arrayListOf(PointF(lastPoint.x, lastPoint.y), PointF(c.x, c.y), PointF(p.x, p.y))
            )
        )
        lastPoint.set(p)
    }

    fun cubicTo(c1: PointF, c2: PointF, p: PointF) {
        mDrawArray.add(
            CPathDrawAction(
                SCLineMovementType.CUBIC_TO,
                arrayListOf(
                    PointF(lastPoint.x, lastPoint.y),
                    PointF(c1.x, c1.y),
                    PointF(c2.x, c2.y),
                    PointF(p.x, p.y)
                )
            )
        )
        lastPoint.set(p)
    }

    /**
     * Skips the first action of src, so a src holding only one action leaves this path unchanged;
     * lastPoint then becomes the same PointF object as src's.
     */
    fun addCPath(src: CPath) {
        if (src.mDrawArray.size > 1) {
            mDrawArray.addAll(src.mDrawArray.subList(1, src.mDrawArray.size))
            lastPoint = src.lastPoint
        }
    }

    /**
     * Shares rather than copies: afterwards both instances hold the same list and lastPoint
     * objects, so later edits through either show in both.
     */
    fun set(src: CPath) {
        if (this === src) return
        lastPoint = src.lastPoint
        mDrawArray = src.mDrawArray
    }
}
