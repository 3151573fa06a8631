/*
 * Posted by PublicSwitchListener when a switch-on is blocked: 500 ms later it sets
 * publicTypeSwitchBtn back to off.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R

class PublicSwitchOffRunnable(val listener: PublicSwitchListener) : Runnable {
    override fun run() {
        listener.activity.findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn).setChecked(false)
    }
}
