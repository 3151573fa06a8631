/*
 * Part of the GPUImage library (jp.co.cyberagent.android:gpuimage, served on Maven Central), which
 * this package names: the served class stands under the name the code imports.
 */
package com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter

typealias GPUImageFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
typealias GPUImageBilateralBlurFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter
typealias GPUImageBrightnessFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
typealias GPUImageExposureFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
typealias GPUImageSharpenFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
typealias GPUImageToneCurveFilter = jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter
