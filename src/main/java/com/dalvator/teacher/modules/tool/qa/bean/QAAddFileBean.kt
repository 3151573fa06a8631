/*
 * Wraps the callback that is run to add a homework image.
 */
package com.dalvator.teacher.modules.tool.qa.bean

data class QAAddFileBean(
        val handleAddHomeworkImg: () -> Unit
)
