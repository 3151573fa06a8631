/*
 * Removes the given reward layout from the activity's screen layout when invoked, for use as a ()
 * -> Unit callback.
 */
package com.dalvator.teacher.modules.live.broadcast

import android.widget.RelativeLayout

import com.dalvator.teacher.R
import com.dalvator.teacher.modules.live.panels.award.SCRewardLayout

internal class RemoveRewardLayoutAction(private val activity: SCLiveBroadCastActivity,
                                                               private val rewardLayout: SCRewardLayout): () -> Unit {
    override fun invoke() {
        // The layout is looked up at each call, so the current screenLayout is used.
        val screenLayout: RelativeLayout =activity.findViewById<RelativeLayout>(R.id.screenLayout)
        screenLayout.removeView(rewardLayout)
    }
}
