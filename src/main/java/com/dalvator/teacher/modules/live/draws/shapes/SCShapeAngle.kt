/*
 * Models an angle shape whose first vertex is the apex and whose other two vertices end its arms.
 * initGraph places the three vertices relative to the visible area, refreshes positional state and
 * draws with sendData true. drawGraph queues a two-segment line along the arms and an arc at the
 * apex, and calculateBoundingBox measures the area they span. The methods that read three vertices
 * return early when fewer exist.
 */
package com.dalvator.teacher.modules.live.draws.shapes

import android.graphics.Rect
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointW
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPointWF
import com.dalvator.teacher.modules.live.draws.SCDrawManager

class SCShapeAngle:SCShapeGeneric(SCShapeAbstract.kShapeAngle)
{
    /**
     * The apex is the rotation centre, and an empty vertex list yields the origin instead of
     * failing on the index.
     */
    public override fun axisPoint():SCPointWF
    {
        if(mArrayOfVertices.size == 0)
        {
            return SCPointWF(0f,0f)
        }

        return mArrayOfVertices[0].mCurrPoint
    }

    override fun calculateBoundingBox()
    {
        // With fewer than three vertices the box becomes an empty rect at the origin rather than
        // indexing past the list.
        if (mArrayOfVertices.size < 3)
        {
            mBoundingBox = Rect(0, 0, 0, 0)
            return
        }

        val vertex1 = mArrayOfVertices[0].mCurrPoint
        val vertex2 = mArrayOfVertices[1].mCurrPoint
        val vertex3 = mArrayOfVertices[2].mCurrPoint
        // Arm directions relative to the upward axis
        val angle1 = Math.atan2((vertex2.y - vertex1.y).toDouble(), (vertex2.x - vertex1.x).toDouble()).toFloat() - Math.atan2(-1.0, 0.0)
        // atan2(-1.0, 0.0) is -π/2, so each angle is the raw arm direction plus π/2. That offset
        // cancels in the difference below; for example, arms at 0 and π/2 give a half-opening of
        // π/4.
        val angle2 = Math.atan2((vertex3.y - vertex1.y).toDouble(), (vertex3.x - vertex1.x).toDouble()).toFloat() - Math.atan2(-1.0, 0.0)
        // Half the opening angle, used to rotate each arm towards the other
        val angle = ((angle2 - angle1) / 2).toFloat()
        // Each arm end is turned about the apex by the half-opening, in opposite senses. The two
        // resulting points stay at arm length from the apex and are added so the box covers more
        // than just the three vertices.
        val rotatedVertex = SCShapeGeneric.newPointAfterRotation(vertex2, axisPoint(), angle)
        val rotatedVertex3 = SCShapeGeneric.newPointAfterRotation(vertex3, axisPoint(), -1 * angle)

        val vertices = ArrayList<SCPointWF>()
        vertices.add(vertex1)
        vertices.add(vertex2)
        vertices.add(vertex3)
        vertices.add(rotatedVertex)
        vertices.add(rotatedVertex3)

        mBoundingBox = boundingRecForPoints(vertices);
    }

    override fun initGraph(drawManager: SCDrawManager)  {
        super.initGraph(drawManager)

        // For a visible area of 700 by 600 this places the apex at (233.3, 300) and the arm ends
        // at (400, 200) and (466.7, 300).
        val centerVertex = SCVertex(SCPointWF(drawManager.mVisibleSize.width / 3f, drawManager.mVisibleSize.height / 2f), false)
        mArrayOfVertices.add(centerVertex)

        val rightVertex = SCVertex(SCPointWF(drawManager.mVisibleSize.width * 4f / 7f, drawManager.mVisibleSize.height / 3f))
        mArrayOfVertices.add(rightVertex)

        val bottomVertex = SCVertex(SCPointWF(drawManager.mVisibleSize.width * 2f / 3f, drawManager.mVisibleSize.height / 2f))
        mArrayOfVertices.add(bottomVertex)

        // Positional state is refreshed before the first draw, which sends its data.
        recalculatePositionalVariables()
        drawGraph(drawManager, true, false)
    }

    override fun drawGraph(drawManager: SCDrawManager, sendData: Boolean, removeSupplementViews: Boolean)
    {
        super.drawGraph(drawManager, sendData, removeSupplementViews);

        if (mArrayOfVertices.size < 3)
        {
            return;
        }

        // Polyline through the vertices in order 2, 0, 1: the two arms meeting at the apex
        val vertexes = ArrayList<SCPointW>()
        // i % 3 maps 2, 3, 4 to vertex indices 2, 0, 1, so the apex sits in the middle of the
        // polyline. Each point goes through newPointOffsetBy with the zoomed x offset and the
        // inverse zoom scale.
        for (i in 2..4)
        {
            val vertex = mArrayOfVertices[i % 3]
            vertexes.add(SCDrawingDefines.copySCPointWFToSCPointW(vertex.mCurrPoint.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1/ drawManager.mZoomScale)))
        }

        // Sizes and offsets are multiplied by 4, the same factor applied to the arc's centre
        // below, and each queued item gets a fresh entity ID.
        drawManager.queueDrawLine(vertexes,
                drawManager.mVisibleSize.width * 4,
                drawManager.mVisibleSize.height * 4,
                drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4,
                drawManager.mMaterialID,
                drawManager.mPageNum,
                mShapeOption,
                true,
                sendData,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.userId.toLong())

        val vertex1 = mArrayOfVertices[0].mCurrPoint
        val vertex2 = mArrayOfVertices[1].mCurrPoint
        val vertex3 = mArrayOfVertices[2].mCurrPoint
        // The two subtractions are -π/2 and π/2, so the net value is the raw atan2 direction. An
        // arm along +x gives 0, and one along +y gives π/2, sent as 15708.
        val angle1 = Math.atan2((vertex2.y - vertex1.y).toDouble(), (vertex2.x - vertex1.x).toDouble()).toFloat() - Math.atan2(-1.0, 0.0) - Math.PI / 2
        val angle2 = Math.atan2((vertex3.y - vertex1.y).toDouble(), (vertex3.x - vertex1.x).toDouble()).toFloat() - Math.atan2(-1.0, 0.0) - Math.PI / 2

        // The centre is the apex, offset and scaled like the polyline points, then multiplied by 4
        // and truncated. The arc call receives angle2 before angle1.
        val controlPoint  = SCPointW((vertex1.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1/ drawManager.mZoomScale).x * 4).toInt(),
                (vertex1.newPointOffsetBy(drawManager.mZoomedOffsetX, 0f, 1/ drawManager.mZoomScale).y * 4).toInt())

        // Arc at the apex; angles are sent as radians scaled by 10000
        drawManager.queueDrawCircle(controlPoint,
                240,
                false,
                (angle2 * 10000).toInt(),
                (angle1 * 10000).toInt(),
                drawManager.mTopOffset * 4,
                drawManager.mTopOffset * 4,
                drawManager.mMaterialID,
                drawManager.mPageNum,
                drawManager.mVisibleSize.width * 4,
                drawManager.mVisibleSize.height * 4,
                mShapeOption,
                sendData,
                SCDataModelBean.getNextEntityID(true),
                LoginManager.userId.toLong())
    }
}
