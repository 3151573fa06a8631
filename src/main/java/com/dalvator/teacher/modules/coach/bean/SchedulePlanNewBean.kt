/*
 * Holds one lecture's name and its start and end strings; getTimeStr formats them for display.
 */
package com.dalvator.teacher.modules.coach.bean

import com.dalvator.common.utils.TimeUtils

data class SchedulePlanNewBean(
    var scheduleName:String,
    var startTime:String,
    var endTime:String,
    var startDate:String = ""
){
    fun getTimeStr():String{
        // A start longer than 18 characters shows its first 16 characters and the minute span; a
        // shorter start shows 未设置.
        if(startTime.length>18){
            return "${startTime.substring(0,16)}   ${TimeUtils.minsBetween(startTime,endTime)}分钟"
        }else{
            return "未设置"
        }
    }

}
