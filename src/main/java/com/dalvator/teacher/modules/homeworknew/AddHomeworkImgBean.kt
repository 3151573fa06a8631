/*
 * Wraps a single no-argument callback as a data value.
 */
package com.dalvator.teacher.modules.homeworknew

data class AddHomeworkImgBean(val handleAddHomeworkImg: () -> Unit)
