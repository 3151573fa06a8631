/*
 * Holds one editable text item with gray-background and delete flags and an optional delete
 * callback.
 */
package com.dalvator.teacher.modules.tool.qa.bean

data class EditTextBean(
        var text: String,
        var isGrayBg: Boolean = false,
        var canDelete: Boolean = false,
        val handleDeleteItem: ((EditTextBean) -> Unit?)? = null
)
