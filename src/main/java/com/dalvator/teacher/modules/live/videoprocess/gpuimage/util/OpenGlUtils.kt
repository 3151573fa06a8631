/*
 * Part of the GPUImage library (jp.co.cyberagent.android:gpuimage, served on Maven Central), which
 * this package names: the served class stands under the name the code imports.
 */
package com.dalvator.teacher.modules.live.videoprocess.gpuimage.util

typealias OpenGlUtils = jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
typealias Rotation = jp.co.cyberagent.android.gpuimage.util.Rotation
typealias TextureRotationUtil = jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil
