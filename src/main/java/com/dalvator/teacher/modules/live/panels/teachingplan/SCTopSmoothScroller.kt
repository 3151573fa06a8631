/*
 * Makes smooth scrolls stop with the target item aligned to the start edge of the list, both
 * horizontally and vertically.
 */
package com.dalvator.teacher.modules.live.panels.teachingplan

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class SCTopSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
