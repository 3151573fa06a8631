/*
 * Holds a course's lecture plans together with the start date, times and weekdays shown for the
 * schedule. createOriginPlanBean builds a default group from one course start time. It fills the
 * display fields and the first plan from the same TimeUtils results. scheduleTime and
 * scheduleCount then derive summary text from the plan list.
 */
package com.dalvator.teacher.modules.coach.bean

import com.dalvator.common.utils.TimeUtils

data class ScheduleGroupBean(
    var courseName:String,
    var scheduleStartDate:String,
    var scheduleStartTime:String,
    var scheduleEndTime:String,
    var mSelectWeek:ArrayList<Int>,
    var schedulePlans:ArrayList<SchedulePlanNewBean>
){
    companion object {
        fun createOriginPlanBean(courseName:String,courseStartTime:String):ScheduleGroupBean{
            val mSelectWeek  = arrayListOf<Int>()
            var schedulePlans = arrayListOf<SchedulePlanNewBean>()
            val creatBean = ScheduleGroupBean(
                courseName = courseName,
                scheduleStartDate = "",
                scheduleStartTime = "",
                scheduleEndTime = "",
                mSelectWeek = mSelectWeek,
                schedulePlans = schedulePlans
            )
            // The weekday list is replaced only when TimeUtils returns a weekday for the start
            // time; otherwise it stays empty.
            val weekNumberByTime = TimeUtils.getWeekNumberByTime(courseStartTime)
            if(weekNumberByTime!=null){
                creatBean.mSelectWeek = arrayListOf(weekNumberByTime)
            }
            var mScheduleTimeStart = TimeUtils.addDay(courseStartTime, 0)
            // The end comes from TimeUtils.addMin with 60 applied to the start, and this call is
            // made even when the start is null.
            var mScheduleTimeEnd = TimeUtils.addMin(mScheduleTimeStart, 60)
            mScheduleTimeStart?.apply {
                creatBean.scheduleStartDate = TimeUtils.formatWholeToDate(this)
                creatBean.scheduleStartTime = TimeUtils.formatWholeToHHMM(this)
            }
            mScheduleTimeEnd?.apply {
                creatBean.scheduleEndTime = TimeUtils.formatWholeToHHMM(this)
            }
            // A first plan is added only when a start exists; if no end was produced, its end
            // becomes an empty string.
            if(mScheduleTimeStart.isNullOrEmpty().not()){
                schedulePlans.add(SchedulePlanNewBean(
                    scheduleName = "$courseName - 第1讲",
                    startTime = mScheduleTimeStart?:"",
                    endTime = mScheduleTimeEnd?:""
                ))
            }
            return creatBean
        }
    }

    /**
     * Runs from the first plan's start to the last plan's end, so the list is expected to be in
     * time order; an empty list gives an empty string.
     */
    val scheduleTime:String get() {
        if(schedulePlans.size>0){
            val startDate  = schedulePlans.get(0).startTime
            val endDate  = schedulePlans.get(schedulePlans.size-1).endTime
            return TimeUtils.getMDSlashStr(startDate)+"-"+TimeUtils.getMDSlashStr(endDate)
        }else{
            return ""
        }
    }
    val scheduleCount:String get() {
        return schedulePlans.size.toString()
    }
}
