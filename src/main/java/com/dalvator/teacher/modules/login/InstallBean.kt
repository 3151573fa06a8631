/*
 * Data class wrapping one nullable string property, with generated equals, hashCode and copy.
 */
package com.dalvator.teacher.modules.login

data class InstallBean(
    var q:String?
)
