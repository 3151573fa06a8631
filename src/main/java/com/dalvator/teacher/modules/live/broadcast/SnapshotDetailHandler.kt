/*
 * Callback that passes fetched snapshot detail into the clip-image container through setupData.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCSnapShotDetailBean
import com.dalvator.teacher.modules.live.draws.cropimage.SCLiveClipImageContainerLayout

internal class SnapshotDetailHandler(private val clipImageViewPager: SCLiveClipImageContainerLayout) : (SCSnapShotDetailBean?) -> Unit {
    override fun invoke(bean: SCSnapShotDetailBean?) {
        // A null result is ignored, and setupData is not called.
        bean?.let {
            clipImageViewPager.setupData(it)
        }
    }
}
