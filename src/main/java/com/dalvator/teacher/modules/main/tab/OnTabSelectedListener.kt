/*
 * Callback that receives the position of a selected tab.
 */
package com.dalvator.teacher.modules.main.tab

interface OnTabSelectedListener {

    fun onTabSelected(position: Int)
}
