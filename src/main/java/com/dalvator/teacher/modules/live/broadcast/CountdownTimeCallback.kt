/*
 * Function value that forwards each time it receives straight to the popover's
 * stateOfCountDownTimer.
 */
package com.dalvator.teacher.modules.live.broadcast

internal class CountdownTimeCallback(private val popover: SCBroadCastPopoverInterface) : (Int) -> Unit {
    override fun invoke(time: Int) {
        popover.stateOfCountDownTimer(time)
    }
}
