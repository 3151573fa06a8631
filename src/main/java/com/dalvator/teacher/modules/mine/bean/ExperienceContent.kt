/*
 * Stores one entry's text with its start and end time strings.
 */
package com.dalvator.teacher.modules.mine.bean

import com.dalvator.teacher.bean.MultiItemEntity

data class ExperienceContent(
    var text: String,
    var start_time: String,
    var end_time: String
) : MultiItemEntity {
    /**
     * Returns the constant 3 for every instance, whatever its fields hold.
     */
    override fun getItemType(): Int = 3
}
