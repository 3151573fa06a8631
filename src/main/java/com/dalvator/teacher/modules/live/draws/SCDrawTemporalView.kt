/*
 * Draws a list of drawing paths onto this view's canvas, scaled by a zoom factor and shifted left
 * by a horizontal offset. A caller first passes in the paint source through init, then calls
 * redrawPaths with the paths, offset and scale; redrawPaths stores them and schedules onDraw.
 * onDraw picks a drawing method by the path's type: calligraphy and line paths are drawn as paths,
 * circles as arcs with a degree label, and images as bitmaps that are rotated about their centre.
 * Nothing is drawn until both the paths and the paint source have been set.
 */
package com.dalvator.teacher.modules.live.draws

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawFacility
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPath
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCalligraphy
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathCircle
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathImage
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCPathLine
import com.dalvator.teacher.modules.live.panels.shape.SCAssetsUtils
import com.dalvator.teacher.utils.FileUtils

import java.util.ArrayList

class SCDrawTemporalView : View {
    private var mArrayOfPaths: ArrayList<SCPath>? = null
    /**
     * Set back to true at the start of every draw, including draws that return early; it is not
     * read anywhere in this class.
     */
    var mIsNeedRefreshSnap = true
    private var mDrawFacility: SCDrawFacility? = null
    private var mZoomedOffsetX: Int = 0
    private var mZoomScale: Float = 1f

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {

    }

    fun init(drawFacility: SCDrawFacility) {
        mDrawFacility = drawFacility
    }

    /**
     * The list is stored by reference, so changes the caller makes to it later show up on the next
     * draw.
     */
    fun redrawPaths(arrayOfPaths: ArrayList<SCPath>, zoomedOffsetX: Int, zoomScale: Float) {
        this.mArrayOfPaths = arrayOfPaths
        this.mZoomedOffsetX = zoomedOffsetX
        this.mZoomScale = zoomScale
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mIsNeedRefreshSnap = true
        val currentPaths = mArrayOfPaths ?: return
        if (mDrawFacility == null) return
        for (currentPath in currentPaths) {
            if (currentPath is SCPathCalligraphy) {
                // Each shape is first scaled about the origin without any shift, then shifted by
                // minus the offset at scale 1. For example, with scale 2 and offset 100, an x of
                // 80 becomes 160 and then 60.
                val zoomedPath = currentPath.newPathOffsetBy(0f, 0f, mZoomScale)
                        .newPathOffsetBy((-mZoomedOffsetX).toFloat(), 0f, 1f)
                canvas.drawPath(zoomedPath, mDrawFacility!!.getPaint(currentPath.opt))
            } else if (currentPath is SCPathLine) {
                val zoomedPath = currentPath.newPathOffsetBy(0f, 0f, mZoomScale)
                        .newPathOffsetBy((-mZoomedOffsetX).toFloat(), 0f, 1f)
                val paint = mDrawFacility!!.getPaint(currentPath.opt)
                // Only lines marked to fill change the paint's style. Other lines keep the style
                // that getPaint returned.
                if (currentPath.isToFill()) paint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawPath(zoomedPath, paint)
            } else if (currentPath is SCPathCircle) {
                val zoomedRectF = currentPath.newCircleOffsetBy(0f, 0f, mZoomScale)
                        .newCircleOffsetBy((-mZoomedOffsetX).toFloat(), 0f, 1f).rectF
                val startAngle = currentPath.startAngle
                val swipeAngle = currentPath.sweepAngle
                val paint = mDrawFacility!!.getPaint(currentPath.opt)
                // A filled circle is drawn with alpha 150 out of 255, so it is partly see-through.
                if (currentPath.fillOption) {
                    paint.style = Paint.Style.FILL //填充
                    paint.alpha = 150 //透明
                }
                canvas.drawArc(zoomedRectF, startAngle, swipeAngle, false, paint)
                // showDegree gets the original circle, not the zoomed copy.
                currentPath.showDegree(canvas, mDrawFacility!!)
            } else if (currentPath is SCPathImage) {
                val scPathImage = currentPath.newImageOffsetBy(0f, 0f, mZoomScale)
                        .newImageOffsetBy((-mZoomedOffsetX).toFloat(), 0f, 1f)
                var drawBitmap:Bitmap? = null
                // An imageCode of 0 means the bitmap is decoded from a local file found from the
                // URL. Any other code loads it from the app's assets using the same string. If the
                // file is missing or the bitmap cannot be decoded, the image is skipped.
                if(scPathImage.imageCode==0){
                    val resourceFileFromUrl = FileUtils.getResourceFileFromUrl(scPathImage.imageUrl)
                    if(resourceFileFromUrl.exists()){
                        val filePath = resourceFileFromUrl.absolutePath
                        drawBitmap = BitmapFactory.decodeFile(filePath)
                    }
                }else{
                    drawBitmap = SCAssetsUtils.loadBitmapFromAssets(DalvaTorApplication.appContext, scPathImage.imageUrl)
                }
                drawBitmap?.let {
                    // The angle is converted from radians to degrees, so 0.5π becomes 90. The
                    // canvas is rotated about the centre of the zoomed rect, the bitmap is
                    // stretched to fill that rect, and the canvas is rotated back by the same
                    // angle so that the paths drawn after it stay upright.
                    canvas.rotate((scPathImage.rotationRadian * 180f/ Math.PI).toFloat(),(scPathImage.rectF.left+scPathImage.rectF.right)/2,(scPathImage.rectF.top+scPathImage.rectF.bottom)/2)
                    canvas.drawBitmap(it,null,scPathImage.rectF, mDrawFacility!!.getPaint(scPathImage.opt))
                    canvas.rotate((-(scPathImage.rotationRadian * 180f/ Math.PI).toFloat()),(scPathImage.rectF.left+scPathImage.rectF.right)/2,(scPathImage.rectF.top+scPathImage.rectF.bottom)/2)
                }
            }
        }
    }
}
