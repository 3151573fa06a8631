/*
 * Replays one recorded segment onto an android Path, like the nested class in CPath but keyed by
 * an integer type code. In cPoints, index 0 is the segment start and the last index is its end,
 * with any control points between them.
 */
package com.dalvator.teacher.modules.live.datamodels.drawingdatamodels

import android.graphics.Path
import android.graphics.PointF

data class CPathDrawAction(var mType: Int, var cPoints: ArrayList<PointF>) {
    // mType: 1 = line, 2 = quad, 3 = cubic
    fun formClosePath(path: Path, reverseOrder: Boolean = false) {
        // Any other code, such as one for a move, appends nothing to the path.
        when (mType) {
            1 -> {
                if (reverseOrder)
                    path.lineTo(cPoints[0].x, cPoints[0].y)
                else
                    path.lineTo(cPoints[1].x, cPoints[1].y)
            }
            2 -> {
                if (reverseOrder)
                    path.quadTo(cPoints[1].x, cPoints[1].y, cPoints[0].x, cPoints[0].y)
                else
                    path.quadTo(cPoints[1].x, cPoints[1].y, cPoints[2].x, cPoints[2].y)
            }
            3 -> {
                if (reverseOrder)
                    // Reversing a cubic swaps the order of the two control points so the same
                    // curve is traced from its end back to its start.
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
