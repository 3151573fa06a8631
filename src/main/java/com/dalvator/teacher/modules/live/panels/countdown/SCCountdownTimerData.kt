package com.dalvator.teacher.modules.live.panels.countdown

/**
 * The choices of the countdown time picker: 0 to 59 minutes and 0 to 59 seconds, labelled with
 * the units that the picker's callback strips before parsing.
 */
object SCCountdownTimerData {
    val minutes: List<String> = (0..59).map { "${it}分" }
    val seconds: List<String> = (0..59).map { "${it}秒" }
}
