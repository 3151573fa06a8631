/*
 * Wraps the course and attendance calls on CourseService in one view model and publishes each
 * result through a pair of LiveData fields, one for success and one for failure. Each public
 * method starts one httpRequest, and its callbacks write the response, or the Failure, into the
 * matching fields. The schedule methods also keep the last fetched month's course list in
 * mapOfData, so that picking another day in that month is answered without a network call. The map
 * holds at most one month, and getCourseByDay only returns data after getCourseScheduleListByMonth
 * has loaded that same year and month.
 */
package com.dalvator.teacher.modules.management

import androidx.lifecycle.MutableLiveData

import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.ClassCourseDetailBean
import com.dalvator.teacher.bean.CourseItemBean
import com.dalvator.teacher.bean.ScheduleAttendanceBean
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.dao.CourseService
import com.othershe.calendarview.bean.ShowTypeBean

class SuperViewModel(val service: CourseService) : BaseViewModel() {
    /*我的班次*/
    var courseDatas = MutableLiveData<ArrayList<CourseItemBean>>()
    /**
     * courseDatas and courseDataFailure are shared by the lecturer, class-course and search
     * requests, so an observer cannot tell which request produced a value.
     */
    var courseDataFailure = MutableLiveData<Failure>()

    /*我的班课详情*/
    var courseDetailSuccess = MutableLiveData<ClassCourseDetailBean>()
    var courseDetailFailure = MutableLiveData<Failure>()

    /*课程表*/
    var mScheduledCoursesList = MutableLiveData<List<CourseBean>> ()
    var mScheduledCourseFailure = MutableLiveData<Failure>()
    /**
     * Carries the calendar markers keyed by day of month, together with the year and month string
     * they belong to.
     */
    var mCourseDay = MutableLiveData<Triple<HashMap<Int, ShowTypeBean>,Int,String>>()
    //课程表缓冲区，key为年+月
    private val mapOfData = HashMap<String,List<CourseBean>?>()
    /*考勤*/
    var mAttendanceSuccess = MutableLiveData<Triple<HashMap<Int, ShowTypeBean>,Int,String>>()
    var mAttendanceFailure = MutableLiveData<Failure>()
    var mListScheduleAttendanceSuccess = MutableLiveData<List<CourseBean>> ()
    var mListScheduleAttendanceFailure = MutableLiveData<Failure>()
    /*考勤详情*/
    var mScheduleAttendanceSuccess = MutableLiveData<ScheduleAttendanceBean>()
    var mScheduleAttendanceFailure = MutableLiveData<Failure>()
    /*编辑考勤*/
    var mEditAttendanceSuccess = MutableLiveData<Boolean>()
    var mEditAttendanceFailure = MutableLiveData<Failure>()
    /*
    * 获取指定日期的课程
    * periodStart 有效时间范围的开始时间;
    * periodEnd 有效时间范围的结束时间;
    * */
    fun getCoursesForLecturer(periodStart :String, periodEnd :String){
        // On success, a null response posts null to courseDatas rather than an empty list.
        httpRequest({service.getCoursesForLecturer(periodStart,periodEnd,"1")},
            success = {
                courseDatas.value = it?.courses
            },
            failure = {
                courseDataFailure.value = it
            }
        )
    }
    /*
        * 获取班课列表，每页20条
        * */
    fun getClassCoursesForLecturer(unfinished:String?=null,finished:String?=null,lectureTeacherID:String?=null,page:Int){
        httpRequest({
                // The page size is fixed at 20 and sent as a string; the caller supplies only the
                // page number.
                service.getClassCoursesForLecturer(unfinished,finished,lectureTeacherID,page,20.toString())
        },
            success = {
                courseDatas.value = it?.courses
            },
            failure = {
                courseDataFailure.value = it
            }
        )
    }


    /**
     * Search results replace whatever list courseDatas held before.
     */
    fun getSearchClassCourse(key:String){
        httpRequest({
            service.getSearchCourse(key)
        },
            success = {
                courseDatas.value = it?.courses
            },
            failure = {
                courseDataFailure.value = it
            }
        )
    }
    /*班课详情*/
    fun getClassCourseDetail(courseId:String){
        httpRequest({
            service.getClassCourseDetail(courseId)
        },
            success = {
                courseDetailSuccess.value = it
            },
            failure = {
                courseDetailFailure.value = it
            }
        )
    }
    /**
     * 获取指定时间范围的课程表，缓存后刷新日历的日程，并返回指定日期的课程列表
     */
    fun getCourseScheduleListByMonth(dateTimeStart :String, dateTimeEnd :String,year:Int,month:String,day:String,courseScheduleStatus :Int) {
        httpRequest(
            { service.getCourseScheduleForLecturer(courseScheduleStatus, dateTimeStart,dateTimeEnd, LoginManager.userId)},
            success = {
                if(it == null){
                    // A null response posts a null list and leaves both mapOfData and mCourseDay
                    // untouched, so the previously cached month stays in place.
                    mScheduledCoursesList.value = null
                }else{
                    handleScheduledCoursesList(it?.coursesList,year,month,day,true)
                }

            },
            failure = { mScheduledCourseFailure.value = it })
    }
    //获取指定日期的课程，并从缓冲区直接返回
    fun getCourseByDay(year:Int,month:String,day:String) {
        // The key is the two parts joined with no separator: year 2024 and month "03" give
        // "202403". The month must be passed in the same form used when the month was fetched, or
        // the lookup misses.
        var yearKey = "$year$month"
        if (mapOfData.containsKey(yearKey)){
            //将指定日期的数据回调给列表视图
            handleScheduledCoursesList(mapOfData.get(yearKey),year,month,day,false)

        }else{
            // A cache miss does not fetch; it only posts null.
            mScheduledCoursesList.value = null
        }
    }

    private fun handleScheduledCoursesList(courses: List<CourseBean>?,year:Int,month:String, day: String,isRefresh:Boolean) {
        // Clearing before the put keeps only the latest month in the cache. When the call comes
        // from getCourseByDay, it stores the same list back under the same key.
        mapOfData.clear()
        //缓存数据
        var yearKey = "$year$month"
        mapOfData.put(yearKey,courses)
        //初始化
        val listDay = ArrayList<CourseBean>()
        val typeBeans = HashMap<Int,ShowTypeBean>()

        //设置列表数据
        if (courses!=null){
            courses.forEach {
                //获取每个课程的日期
                val dataTimeStr = it.getCourseYMD()
                //判断是否是指定的这一天
                val mDay = if (day.length < 2) "$year-$month-0$day" else "$year-$month-$day"
                Logger.d("dataTimeStr= $dataTimeStr  mDay=$mDay")
                if (dataTimeStr==mDay){
                    listDay.add(it)
                }
                //设置课程表的日程
                val getCourseDay = it.getCourseDay()
                // Only the first course seen on a day creates its marker; the markers are
                // identical, so later courses add nothing.
                if (!typeBeans.containsKey(getCourseDay)){
                    typeBeans.put(getCourseDay, ShowTypeBean(1, R.drawable.bo_bg_circle_calendar_has_data_normal, getCourseDay))
                }
            }

        }
        // Only the network path re-posts calendar markers; selecting a day from the cache updates
        // the list alone.
        if (isRefresh){
            mCourseDay.value = Triple<HashMap<Int, ShowTypeBean>, Int, String>(typeBeans,year,month)
        }
        // When no course falls on the chosen day, an empty list is posted, not null. Observers can
        // use this to tell an empty day from a missing month.
        mScheduledCoursesList.value = listDay//刷新这一天的数据
    }


    /*获取考勤日历*/
    fun getAttendanceTable(periodStart :String, periodEnd :String,year:Int,month:String) {
        httpRequest({service.getAttendanceTable(periodStart,periodEnd)},
            success = {
                //初始化
                val typeBeans = HashMap<Int,ShowTypeBean>()

                //设置日历数据
                if (it!=null){
                    it.forEach {
                        //获取每个课程的日期并获取日期，
                        val dataTimeStr = getDayByDate(it.date)
                        // A check state of "2" gives type 1 with the normal drawable, and any
                        // other value gives type 0 with the red drawable. A later entry for the
                        // same day overwrites an earlier one.
                        val bean: ShowTypeBean = if (it.attendance_check_state=="2"){
                            ShowTypeBean(1,R.drawable.bo_bg_circle_calendar_has_data_normal, dataTimeStr)
                        }else{
                            ShowTypeBean(0, R.drawable.bo_bg_circle_red, dataTimeStr)
                        }
                        typeBeans.put(dataTimeStr,bean)
                    }

                }
                mAttendanceSuccess.value = Triple<HashMap<Int, ShowTypeBean>, Int, String>(typeBeans,year,month)

            },
            failure = {
                mAttendanceFailure.value = it
            }
        )
    }
    // 取日期字符串中的日（第9、10位），无法解析时为0
    private fun getDayByDate(strDate:String?): Int {
        // Reads characters 9 and 10 as the day, so "05" becomes 5. Null, short or non-numeric
        // input returns 0, which places all such entries under key 0.
        return if (!strDate.isNullOrEmpty() && strDate.length>=10){
            return (strDate.substring(8, 10)).toIntOrNull()?:0
        }else{
            0
        }
    }

    /*
        * 获取指定时间范围的考勤课程列表
        * periodStart 有效时间范围的开始时间
        * periodEnd 有效时间范围的结束时间
        * */
    fun getCourseListByDate(periodStart :String, periodEnd :String) {
        httpRequest({service.getListScheduleAttendance(periodStart,periodEnd)},
            success = {
                mListScheduleAttendanceSuccess.value = it?.schedules
            },
            failure = {
                mListScheduleAttendanceFailure.value = it
            }
        )
    }
    /*
        * 获取课程考勤
        * courseScheduleID
        * withScheduleAttendance 获取此课程考勤 Y:是  N:否
        * page
        * pageSize
        * */
    fun getScheduleAttendance(courseScheduleID :String, withScheduleAttendance :String, page:Int, pageSize :Int) {
        // The response is posted unchanged; paging values pass straight through to the service.
        httpRequest({service.getScheduleAttendance(courseScheduleID,withScheduleAttendance,page,pageSize)},
            success = {
                mScheduleAttendanceSuccess.value = it
            },
            failure = {
                mScheduleAttendanceFailure.value = it
            }
        )
    }
    /*
        * 修改考勤
        * courseScheduleID
        * lecturerAttendance
        * assistantAttendance
        * studentAttendances
        * tmpImageUrl
        * */
    fun editAttendance(courseScheduleID :String, lecturerAttendance :String?, assistantAttendance :String?, studentAttendances :String?, tmpImageUrl :String?) {
        httpRequest({service.editAttendance(courseScheduleID,lecturerAttendance, assistantAttendance, studentAttendances, tmpImageUrl)},
            success = {
                mEditAttendanceSuccess.value = true
            },
            failure = {
                mEditAttendanceFailure.value = it
            }
        )
    }









}
