/*
 * Carries one tip text and is compared by value as a data class.
 */
package com.dalvator.teacher.modules.material.bean

data class MoreSubjectsBean(
    var tip: String
) {
}
