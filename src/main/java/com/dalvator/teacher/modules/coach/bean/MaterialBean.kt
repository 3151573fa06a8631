/*
 * Wraps one non-null string, materialID, with no further logic.
 */
package com.dalvator.teacher.modules.coach.bean

data class MaterialBean(
    val materialID:String
)
