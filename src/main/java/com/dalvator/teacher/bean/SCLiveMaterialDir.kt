/*
 * Pairs a directory name with an integer type code; both fields are mutable.
 */
package com.dalvator.teacher.bean

data class SCLiveMaterialDir(
        var dirName: String,
        var dirType: Int
)
