/*
 * Copies the left, right, top and bottom of the SCSingleUserLayout in the triple's first slot into
 * the Rect in its second slot. The third slot is never read, and the casts throw if the slots hold
 * other types.
 */
package com.dalvator.teacher.modules.live.draws

import android.graphics.Rect
import com.dalvator.teacher.modules.live.userlist.SCSingleUserLayout

internal class CopyUserLayoutBoundsRunnable(private val pair: Triple<*, *, *>):Runnable {
    override fun run() {
        (pair.second as Rect).left = (pair.first as SCSingleUserLayout).left
        (pair.second as Rect).right = (pair.first as SCSingleUserLayout).right
        (pair.second as Rect).top = (pair.first as SCSingleUserLayout).top
        (pair.second as Rect).bottom = (pair.first as SCSingleUserLayout).bottom
    }

}
