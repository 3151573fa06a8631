/*
 * Carries one integer field, new_submit, with no defaults or checks.
 */
package com.dalvator.teacher.modules.homeworknew.bean

data class NewSubmitBean(
        val new_submit:Int
)
