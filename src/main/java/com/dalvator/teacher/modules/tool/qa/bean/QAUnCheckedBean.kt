/*
 * Data class holding one nullable Int, unchecked, which defaults to null.
 */
package com.dalvator.teacher.modules.tool.qa.bean

data class QAUnCheckedBean(val unchecked:Int? =null)
