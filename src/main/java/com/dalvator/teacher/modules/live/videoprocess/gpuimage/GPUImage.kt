/*
 * Part of the GPUImage library (jp.co.cyberagent.android:gpuimage, served on Maven Central), which
 * this package names: the served class stands under the name the code imports.
 */
package com.dalvator.teacher.modules.live.videoprocess.gpuimage

typealias GPUImage = jp.co.cyberagent.android.gpuimage.GPUImage
typealias GPUImageNativeLibrary = jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary
