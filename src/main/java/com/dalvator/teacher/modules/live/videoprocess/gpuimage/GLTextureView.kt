package com.dalvator.teacher.modules.live.videoprocess.gpuimage

import android.content.Context
import android.util.AttributeSet

/**
 * The texture view that GPUImage renders the camera picture into (GPUImage.setGLTextureView), under
 * the class name the layouts give.
 */
open class GLTextureView : jp.co.cyberagent.android.gpuimage.GLTextureView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
