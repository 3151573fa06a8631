/*
 * Holds one hint message string that can be reassigned after construction.
 */
package com.dalvator.teacher.modules.material.bean

data class SelectVideoFooterBean(
        var message: String//提示信息
)
