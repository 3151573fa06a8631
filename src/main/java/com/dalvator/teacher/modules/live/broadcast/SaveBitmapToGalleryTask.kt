/*
 * Stitches a footer image below a captured image and saves the result to the device gallery when
 * invoked as a no-argument function. Both source bitmaps come in through Ref holders, so their
 * contents are read only when invoke runs. Both are recycled once drawn.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.utils.FileUtils
import kotlin.jvm.internal.Ref

class SaveBitmapToGalleryTask(private val footerBitmap :Ref.ObjectRef<Bitmap>,
                              private val originalWidth :Ref.IntRef,
                              private val originalHeight: Int,
                              private val footerViewHeight :Int,
                              private val originalBitmap: Ref.ObjectRef<Bitmap> ,
                              private val activity: SCLiveBroadCastActivity) :()-> Unit{

    override fun invoke() {
        if (footerBitmap.element != null) {
            // The canvas is tall enough to stack both images: for example, height 1280 plus a
            // footer of 200 gives 1480.
            val newBitmap = Bitmap.createBitmap(originalWidth.element, originalHeight + footerViewHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBitmap)
            canvas.drawBitmap(originalBitmap.element!!, 0f, 0.0f,null)
            if (!originalBitmap.element!!.isRecycled) {
                // The original is recycled only after it has been drawn onto the new canvas.
                originalBitmap.element!!.recycle()
            }
            // The footer is drawn at y = originalHeight, directly under the original image.
            canvas.drawBitmap(footerBitmap.element!!, 0f, originalHeight.toFloat(),null)
            canvas.save()
            canvas.restore()
            if (!footerBitmap.element!!.isRecycled) {
                footerBitmap.element!!.recycle()
            }
            val status = FileUtils.saveBitmapToGallery(activity, newBitmap)
            if (status) {
                activity.toast("图片已保存到相册")
                Logger.d("截图保存到相册成功")
            } else {
                Logger.d("截图保存到相册失败了")
            }
        } else {
            Logger.d("截图  footerBitmap 为空保存到相册失败")
        }
    }
}
