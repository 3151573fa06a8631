/*
 * Groups a type label, optional text and an optional file, and all three may be null.
 */
package com.dalvator.teacher.modules.coach.bean

import com.dalvator.teacher.bean.FileBaseBean

data class Description(
    //文件类型
    var type:String?,
    //文本
    var text:String?,
    //文件
    var file:FileBaseBean?
)
