/*
 * A no-argument callback that hands its stored material to the activity's material handler with
 * the flag set to true.
 */
package com.dalvator.teacher.modules.live.broadcast

import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean

internal class PlayMaterialConfirmed(private val activity: SCLiveBroadCastActivity, private val material: MaterialDetailBean) : () -> Unit {

    override fun invoke() {
        activity.handleGetMaterialDetail(material, true)
    }
}
