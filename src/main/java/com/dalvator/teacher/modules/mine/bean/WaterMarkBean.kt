/*
 * Holds watermark settings; isOn is true only when the flag equals "1".
 */
package com.dalvator.teacher.modules.mine.bean

data class WaterMarkBean(
    val water_mark_contents: String?,
    val water_mark_on: String = "0"
) {
    fun isOn(): Boolean = water_mark_on == "1"
}
