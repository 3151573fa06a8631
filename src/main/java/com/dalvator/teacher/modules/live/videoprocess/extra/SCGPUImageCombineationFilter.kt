/*
 * Combines a bilateral-filtered frame, an edge frame and the original frame with the three-input
 * shader, and sets the smoothDegree uniform to 0.6 once the program is initialized.
 */
package com.dalvator.teacher.modules.live.videoprocess.extra

import android.opengl.GLES20

class SCGPUImageCombineationFilter : SCGPUImageThreeInputFilter(THREE_BEAUTY_FRAGMENT_STRING){

    private val intensity = 0.6f
    private var filterUniformIntensity = 0

    override fun onInit() {
        super.onInit()
        filterUniformIntensity = GLES20.glGetUniformLocation(program, "smoothDegree")
    }

    override fun onInitialized() {
        super.onInitialized()
        setIntensity()
    }

    private fun setIntensity() {
        setFloat(filterUniformIntensity, intensity)
    }
}
