/*
 * Describes a selectable local file, with MIME-style type constants and a type that is derived
 * from the path when unset.
 */
package com.dalvator.teacher.modules.material.bean

class MaterialLocalFileBean(
    var fileId: String = "",
    var filePath: String = "",
    var fileName: String = "",
    var isSelect: Boolean = false
) {
    companion object {
        const val TYPE_MUSIC = "music"
        const val TYPE_PPT = "application/vnd.ms-powerpoint"
        const val TYPE_WORD = "application/msword"
        const val TYPE_PDF = "application/pdf"
        const val TYPE_TEXT = "text/plain"
        const val TYPE_UNKONW = "unkonw"
        const val TYPE_WPS = "wps"
    }

    // Falls back to the file extension when no type was set
    var fileType: String = ""
        get() {
            // Example: an empty type with path "doc/Notes.WPS" gives TYPE_WPS because the check
            // ignores case, while "doc/a.pdf" gives TYPE_UNKONW.
            if (field.isEmpty()) {
                return if (filePath.endsWith(".wps", true)) TYPE_WPS else TYPE_UNKONW
            }
            return field
        }

    /**
     * isSelect is left out, and fileType goes through the getter, so the fallback type is shown.
     */
    override fun toString(): String {
        return "MaterialLocalFileBean(fileId='$fileId', filePath='$filePath', fileName='$fileName', fileType='$fileType')"
    }
}
