package com.dalvator.mediakit.video

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * One piece of a recorded video frame: the bitmap and the rect of the frame it is drawn into.
 */
class FrameComponent(val componentBitmap: Bitmap, val componentPosition: Rect)
