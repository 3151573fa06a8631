/*
 * Applies one of several color looks to video by feeding a lookup-table bitmap from the app assets
 * to the inherited lookup filter as its second texture. switchWithFilterType picks the asset for a
 * look. setBitmap records the bitmap and queues the GL upload to run on the draw thread. onInit
 * supplies the normal table when nothing was set before initialisation.
 */
package com.dalvator.teacher.modules.live.videoprocess.filters

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20

import com.dalvator.teacher.modules.live.panels.shape.SCAssetsUtils
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageLookupFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.util.OpenGlUtils

class SCLiveCustomFilters(private val context: Context) : GPUImageLookupFilter() {
    private var mBitmap: Bitmap? = null
    /**
     * Starts as Normal, so a first switch to Normal does nothing and relies on onInit having
     * loaded the normal table.
     */
    private var mLastFilterType: SCCustomFilterDefine = SCCustomFilterDefine.SCCustomFilterDefineTypeNormal

    override fun onInit() {
        super.onInit()
        // A bitmap set before initialisation is kept instead of being replaced by the default.
        if (mBitmap == null)
            bitmap = SCAssetsUtils.loadBitmapFromAssets(context, "filters/lookup_normal.png")
    }

    override fun setBitmap(bitmap: Bitmap?) {
        // Recycled bitmaps are ignored entirely; a null one is stored, but the queued task then
        // leaves any existing texture in place.
        if (bitmap != null && bitmap.isRecycled) return
        mBitmap = bitmap
        runOnDraw {
            // The first upload creates the texture on unit 3, and later ones pass the existing id
            // to loadTexture. The bitmap is checked again because it may be recycled between
            // queuing and the draw thread running the task.
            if (filterSourceTexture2 == OpenGlUtils.NO_TEXTURE) {
                if (bitmap == null || bitmap.isRecycled) {
                    return@runOnDraw
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
                filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false)
            } else {
                if (bitmap != null && !bitmap.isRecycled) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
                    filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, filterSourceTexture2, false)
                }
            }
        }
    }

    fun switchWithFilterType(filterType: SCCustomFilterDefine) {
        if (filterType === mLastFilterType) return
        mLastFilterType = filterType
        // Each branch assigns through the overridden setBitmap, so loading and upload follow the
        // same path as a direct call.
        when (filterType) {
            SCCustomFilterDefine.SCCustomFilterDefineTypeNormal -> bitmap =
                SCAssetsUtils.loadBitmapFromAssets(context, "filters/lookup_normal.png")
            SCCustomFilterDefine.SCCustomFilterDefineTypeCool -> bitmap =
                SCAssetsUtils.loadBitmapFromAssets(context, "filters/lookup_cool.png")
            SCCustomFilterDefine.SCCustomFilterDefineInciting -> bitmap =
                SCAssetsUtils.loadBitmapFromAssets(context, "filters/lookup_Inciting.png")
            SCCustomFilterDefine.SCCustomFilterDefineMorning -> bitmap =
                SCAssetsUtils.loadBitmapFromAssets(context, "filters/lookup_morning.png")
            SCCustomFilterDefine.SCCustomFilterDefineTypeSubash -> bitmap =
                SCAssetsUtils.loadBitmapFromAssets(context, "filters/lookup_subash.png")
        }
    }
}
