/*
 * Connects one SCPixelBuffer to a set of SCCameraByteDataListener instances and holds both only
 * through weak references. Preview frames and bitmap requests go to the buffer. The buffer answers
 * through onBitmapGenerate, which passes the bitmap to every live listener. onInitialize must run
 * first, because the buffer field is lateinit.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.graphics.Bitmap
import java.lang.ref.WeakReference

class SCPixelBufferListener : SCPixelBuffer.OnBitmapGenerateListener {
    private lateinit var mPixelBuffer: WeakReference<SCPixelBuffer>
    /**
     * Guarded by this object's monitor in add, remove and both broadcast methods.
     */
    private val mListeners = ArrayList<WeakReference<SCCameraByteDataListener>>()


    fun onInitialize(pixelBuffer: SCPixelBuffer) {
        mPixelBuffer = WeakReference<SCPixelBuffer>(pixelBuffer)
    }

    /**
     * Returns the backing list, not a copy.
     */
    fun getListeners():ArrayList<WeakReference<SCCameraByteDataListener>> {
        return  mListeners
    }


    fun addListener(listener: WeakReference<SCCameraByteDataListener>) {
        synchronized(this) {
            var iterator = mListeners.iterator()
            while (iterator.hasNext()) {
                // A listener that has been collected is skipped.
                var engineRef = iterator.next().get() ?: continue
                // Duplicates are found by comparing referents, so wrapping the same listener in a
                // new WeakReference does not add it twice.
                if (engineRef == listener.get()) return
            }
            mListeners.add(listener)
        }
    }

    fun removeListener(listener: WeakReference<SCCameraByteDataListener>) {
        synchronized(this) {
            var i: Int = 0
            var found = false
            for (engineRef in mListeners) {
                // Only the first entry whose referent equals the given one is removed; cleared
                // entries never match.
                if (engineRef.get()?.let { it == listener.get() } == true) {
                    found = true
                    break
                }
                i++
            }
            if (!found) return
            mListeners.removeAt(i)

        }
    }

    fun updateFrame(data: ByteArray, width: Int, height: Int) {
        if (mPixelBuffer.get() == null) {
            return
        }
        mPixelBuffer.get()?.updatePreviewFrame(data, width, height);
    }

    fun onRequestBitmap() {
        if (mPixelBuffer.get() == null) {
            return
        }
        mPixelBuffer.get()?.generateBitmap(this)
    }

    fun stopCamera() {

        synchronized(this) {
            for (engineRef in mListeners) {
                engineRef.get()?.onCameraStop();
            }
        }
    }

    override fun onBitmapGenerate(image: Bitmap?, width: Int, height: Int) {
        if (image == null )  {
            return
        }
        synchronized(this) {
            for (engineRef in mListeners) {
                // Every listener gets the same bitmap object, stamped with the dispatch time.
                engineRef.get()?.newBitmapComing(width, height, image, System.currentTimeMillis());
            }
        }
    }
}
