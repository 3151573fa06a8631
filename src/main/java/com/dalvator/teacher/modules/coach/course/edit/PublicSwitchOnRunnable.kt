/*
 * Posted by PublicSwitchListener when a switch-off is blocked: 500 ms later it sets
 * publicTypeSwitchBtn back to on.
 */
package com.dalvator.teacher.modules.coach.course.edit

import com.dalvator.common.view.MySwitchButton
import com.dalvator.teacher.R

class PublicSwitchOnRunnable(val listener: PublicSwitchListener) : Runnable {
    override fun run() {
        listener.activity.findViewById<MySwitchButton>(R.id.publicTypeSwitchBtn).setChecked(true)
    }
}
