/*
 * Converts type codes to file extension labels and integer sizes to KB, MB or GB strings for
 * display.
 */
package com.dalvator.teacher.modules.material

object File {

    fun getFileTypeStr(type: String): String {
        // Any code not listed here falls through to an empty string.
        when(type) {
            "1" -> return "JPG"
            "2" -> return "PNG"
            "3" -> return "GIF"
            "21" -> return "MP4"
            "22" -> return "AVI"
            "23" -> return "MOV"
            "24" -> return "TS"
            "25" -> return "WEBM"
            "26" -> return "MKV"
            "61" -> return "ZIP"
            "62" -> return "TEXT"
            "63" -> return "PDF"
            "64" -> return "PPTX"
            "65" -> return "PPT"
            "41" -> return "MP3"
        }
        return ""
    }

    fun getFileSizeStr(size: Int) : String{
        return when {
            // The size is read as kilobytes, and integer division truncates, so 1536 gives "1MB"
            // and 2097152 gives "2GB".
            size < 1024 -> "${size}KB"
            (size >= 1024 && size < 1024 * 1024) -> "${size / 1024}MB"
            else -> "${size / (1024 * 1024)}GB"
        }
    }

}
