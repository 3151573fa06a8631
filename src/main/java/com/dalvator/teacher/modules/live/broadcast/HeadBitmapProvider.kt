/*
 * Wraps the student view's getHeadBitmap as a no-argument function, so each invocation fetches a
 * fresh bitmap and its Rect.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.graphics.Bitmap
import android.graphics.Rect

import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout

internal class HeadBitmapProvider(private val studentView: SCSingleUserLayout) : () -> Pair<Bitmap, Rect> {
    override fun invoke() = studentView.getHeadBitmap()
}
