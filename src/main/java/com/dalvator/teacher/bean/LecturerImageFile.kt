/*
 * Mutable holder for one image file address string.
 */
package com.dalvator.teacher.bean

data class LecturerImageFile(
    var image_file_addr: String
)
