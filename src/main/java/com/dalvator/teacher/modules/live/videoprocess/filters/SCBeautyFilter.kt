/*
 * Builds a fixed beauty chain for the live lecture video: a bilateral blur, a small brightness
 * lift, exposure and sharpen stages set to 0.0, and a tone curve read from the SC_LectureLive.acv
 * asset. As a GPUImageFilterGroup it runs the stages in the order they are added, each one's
 * output feeding the next, so the curve is applied last to the smoothed and brightened image. No
 * member here changes the chain after init.
 */
package com.dalvator.teacher.modules.live.videoprocess.filters

import android.content.Context

import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageBilateralBlurFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageBrightnessFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageExposureFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageFilterGroup
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageSharpenFilter
import com.dalvator.teacher.modules.live.videoprocess.gpuimage.filter.GPUImageToneCurveFilter

class SCBeautyFilter(private val context: Context) : GPUImageFilterGroup() {
    private lateinit var mBilateralFilter: GPUImageBilateralBlurFilter
    private lateinit var mBrightnessFilter: GPUImageBrightnessFilter
    private lateinit var mExposureFilter: GPUImageExposureFilter
    private lateinit var mSharpenFilter: GPUImageSharpenFilter
    private lateinit var mToneFilter: GPUImageToneCurveFilter

    init {
        mBilateralFilter = GPUImageBilateralBlurFilter(5.5f)
        addFilter(mBilateralFilter)
        mBrightnessFilter = GPUImageBrightnessFilter(0.05f)
        addFilter(mBrightnessFilter)
        mExposureFilter = GPUImageExposureFilter(0.0f)
        addFilter(mExposureFilter)
        mSharpenFilter = GPUImageSharpenFilter(0.0f)
        addFilter(mSharpenFilter)
        mToneFilter = GPUImageToneCurveFilter()
        // Opening the asset throws if it is missing, so construction fails rather than producing a
        // chain without the curve.
        context.assets.open("SC_LectureLive.acv").let {
            mToneFilter.setFromCurveFileInputStream(it)
        }
        addFilter(mToneFilter)
    }
}
