/*
 * Carries an image resource id, a height, and start and end margins, with no range checks.
 */
package com.dalvator.teacher.modules.material.ui.adapter

data class RoundedBgBean(val imgResId: Int, val height:Int, val startMargin:Int, val endMargin:Int)
