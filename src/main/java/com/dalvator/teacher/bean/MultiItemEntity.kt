/*
 * Declares getItemType, through which implementers report an integer type code.
 */
package com.dalvator.teacher.bean

interface MultiItemEntity {
    fun getItemType(): Int
}
