// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served):
// only the members the app calls. It shows a bitmap, keeps a crop rectangle (the whole image after
// resetCropRect) and hands the cropped part of the bitmap to the listener.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView

class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    /** The outcome of a crop: the cropped bitmap, or the error that stopped it. */
    class CropResult(val bitmap: Bitmap?, val error: Exception?, val cropRect: Rect?) {
        val isSuccessful: Boolean get() = error == null
    }

    fun interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView, result: CropResult)
    }

    private var mBitmap: Bitmap? = null
    private var mListener: OnCropImageCompleteListener? = null

    /** The part of the bitmap that is cropped, in bitmap pixels. */
    var cropRect: Rect? = null

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        mBitmap = bm
        resetCropRect()
    }

    /** The crop rectangle covers the whole image again. */
    fun resetCropRect() {
        cropRect = mBitmap?.let { Rect(0, 0, it.width, it.height) }
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        mListener = listener
    }

    /** Crops at once and hands the result to the listener in a later main-thread message. */
    fun getCroppedImageAsync() {
        val source = mBitmap
        val rect = cropRect
        val result = try {
            if (source == null || rect == null) {
                CropResult(null, IllegalStateException("no image to crop"), rect)
            } else {
                val bounded = Rect(rect)
                if (!bounded.intersect(0, 0, source.width, source.height)) {
                    throw IllegalArgumentException("crop rectangle outside the image")
                }
                CropResult(Bitmap.createBitmap(source, bounded.left, bounded.top, bounded.width(), bounded.height()), null, bounded)
            }
        } catch (e: Exception) {
            CropResult(null, e, rect)
        }
        Handler(Looper.getMainLooper()).post { mListener?.onCropImageComplete(this, result) }
    }
}
