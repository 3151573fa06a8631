/*
 * Shared listener object whose onClick leaves every clicked view untouched.
 */
package com.dalvator.teacher.modules.live.exercises.onsitehomework

import android.view.View

internal object OnsiteClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
