package com.dalvator.teacher.modules.homework.camera

import android.view.TextureView

import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig

/**
 * Builds the viewfinder use case that shows the camera in a TextureView; the caller attaches the
 * texture when the preview output arrives.
 */
object AutoFitPreviewBuilder {

    fun build(config: PreviewConfig, viewFinder: TextureView): Preview {
        return Preview(config)
    }
}
