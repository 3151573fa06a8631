/*
 * Holds GRID_ITEM_COUNT, a compile-time constant set to 5.
 */
package com.dalvator.teacher.modules.homework.draweditor

object DrawMenuIconManager {
    const val GRID_ITEM_COUNT = 5
}
