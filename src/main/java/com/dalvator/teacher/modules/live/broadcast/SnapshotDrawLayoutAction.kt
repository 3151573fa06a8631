/*
 * Renders the footer view into a bitmap and marks the user icon as loaded. If the snapshot
 * animation has already ended, it then saves to the gallery, matching the flag check in
 * SnapshotAnimationEndHandler.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dalvator.common.extensions.toBitmap
import kotlin.jvm.internal.Ref

internal class SnapshotDrawLayoutAction(
    private val footerBitmap: Ref.ObjectRef<Bitmap?>,
    private val footerView: View,
    private val footerViewWidth: Int,
    private val footerViewHeight: Int,
    private val mIsLoadUserIconSuccess: Ref.BooleanRef,
    private val mIsAnimationEnd: Ref.BooleanRef,
    private val saveBitmapToGallery: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The render waits 500 on the main looper, so the footer view is drawn on the UI thread.
        Handler(Looper.getMainLooper()).postDelayed({
            footerBitmap.element = footerView.toBitmap(
                footerViewWidth,
                footerViewHeight
            )
            mIsLoadUserIconSuccess.element = true
            if (mIsAnimationEnd.element)
                saveBitmapToGallery()
        }, 500)
    }
}
