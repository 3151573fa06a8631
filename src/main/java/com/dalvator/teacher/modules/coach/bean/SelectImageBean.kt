/*
 * Wraps one image URL as a list entry whose item type is always 4.
 */
package com.dalvator.teacher.modules.coach.bean

import com.dalvator.teacher.bean.MultiItemEntity

data class SelectImageBean (
    var imgUrl:String
) : MultiItemEntity{
    override fun getItemType(): Int {
        return 4
    }
}
