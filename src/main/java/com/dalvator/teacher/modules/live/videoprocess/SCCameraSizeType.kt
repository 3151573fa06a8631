/*
 * Names four capture resolution presets, each with an integer code from 0 to 3. The size getter
 * maps each code to its pixel Size, and any unmatched code falls back to 352x288.
 */
package com.dalvator.teacher.modules.live.videoprocess

import android.util.Size

enum class SCCameraSizeType (val mSizeType: Int) {

    SCCameraSizeType288P(0),//CIF、352x288
    SCCameraSizeType360P(1),//640x360
    SCCameraSizeType480P(2),//VGA、640x480
    SCCameraSizeType720P(3);//HD、1280x720

    val size: Size get() {
        if (mSizeType == SCCameraSizeType288P.mSizeType) return Size(352, 288)
        if (mSizeType == SCCameraSizeType360P.mSizeType) return Size(640, 360)
        if (mSizeType == SCCameraSizeType480P.mSizeType) return Size(640, 480)
        if (mSizeType == SCCameraSizeType720P.mSizeType) return Size(1280, 720)
        return Size(352, 288)
    }

}
