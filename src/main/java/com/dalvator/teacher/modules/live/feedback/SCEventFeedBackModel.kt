/*
 * Records live-class diagnostic events for the teacher and for each student as lines in a per-day
 * text file, which can be zipped for upload. Student state lives in mSessionMap, keyed by the user
 * ID as a decimal string; teacher state lives in mTeacherSession. eventStudent and eventTeacher
 * each build a key/value map from the common fields, the caller's extras and session timings, then
 * eventLog appends it to the file supplied by eventLogFile. init stamps a schedule ID on later
 * events and release drops all sessions. eventTeacher logs nothing until getTeacherSession has
 * created the teacher session.
 */
package com.dalvator.teacher.modules.live.feedback

import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.live.datamodels.coursedatamodels.SCDataModelBean
import com.dalvator.teacher.utils.FileUtils
import org.joda.time.DateTime
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

object SCEventFeedBackModel {
    const val EVENT_START = 1001                     //开始上课
    const val EVENT_ENTER_BACKGROUND = 1002          //进入后台
    const val EVENT_ENTER_FOREGROUND = 1003          //从后台进入前台
    const val EVENT_NETWORK_STATE = 1004             //网络状态变化

    const val EVENT_START_RTC_CONNNECT = 2001        //开始连接声网
    const val EVENT_RTC_CONNECT_SUCCESS = 2002       //声网连接成功
    const val EVENT_RTC_CONNECT_FAILURE = 2003       //声网连接失败
    const val EVENT_RTC_CONNECT_DURATION = 2004      //声网连接时长
    const val EVENT_RTC_LEAVE_CHANNEL = 2005         //声网离开房间

    const val EVENT_RTC_REMOTE_VIDEO_STATE = 2011       //视频状态的变化
    const val EVENT_RTC_REMOTE_AUDIO_STATE = 2012       //音频状态的变化

    const val EVENT_LOCAL_VIDEO_BAD = 2014           //连接不稳定
    const val EVENT_LOCAL_VIDEO_RECOVER = 2015       //网络恢复稳定
    const val EVENT_LOCAL_VIDEO_BAD_DURATION = 2016      //不稳定持续时间
    const val EVENT_START_RTM_CONNECT = 2021        //开始连接融云
    const val EVENT_RTM_CONNECT_SUCCESS = 2022     //融云连接成功
    const val EVENT_RTM_CONNECT_FAILURE = 2023     //融云连接失败
    const val EVENT_RTM_CONNECT_DURATION = 2024    //融云连接时长
    const val EVENT_RTM_STATE_CHANGED = 2025     //融云的状态变化

    const val EVENT_START_RTM_CONNECT_MAIN = 2031        //开始连接融云主房间
    const val EVENT_RTM_CONNECT_MAIN_SUCCESS = 2032     //融云主房间连接成功
    const val EVENT_RTM_CONNECT_MAIN_FAILURE = 2033     //融云主房间连接失败
    const val EVENT_RTM_CONNECT_MAIN_SUCCESS_DURATION = 2034    //融云主房间连接时长
    const val EVENT_RTM_LEAVE_MAIN = 2035     //离开融云主房间

    const val EVENT_START_RTM_CONNECT_ALT = 2041        //开始连接融云备用房间
    const val EVENT_RTM_CONNECT_ALT_SUCCESS = 2042    //融云备用房间连接成功
    const val EVENT_RTM_CONNECT_ALT_FAILURE = 2043    //融云备用房间连接失败
    const val EVENT_RTM_CONNECT_ALT_SUCCESS_DURATION = 2044    //融云备用房间连接时长
    const val EVENT_RTN_LEAVE_ALT = 2045     //离开融云备用房间


    const val EVENT_USER_CLICK_SHAPE = 3001             //点击按钮
    const val EVENT_USER_UP_STAGE = 4002             //上台
    const val EVENT_USER_DOWN_STAGE = 4003            //下台
    const val EVENT_USER_UP_STAGE_DURATION = 4004             //本次上台时长
    const val EVENT_USER_SWITCH_BACK_CAMERA = 4005             //切换到后置摄像头
    const val EVENT_USER_SWITCH_FRON_CAMERA = 4006            //切换到前置摄像头
    const val EVENT_USER_BACK_CAMERA_DURATION = 4007             //后置摄像头时长

    const val EVENT_SINGLE_CHOICE_EXIT = 4008             //单选退出
    const val EVENT_MULTIPLE_CHOICE_EXIT = 4009            //多选退出
    const val EVENT_RANDOMLY_SELECTED_START = 4010             //抽选开始
    const val EVENT_PICTURE_THE_ANSWER_EXIT = 4011            //拍照退出

    /**
     * Computed once, when the object is first used, so every log and zip name in the process
     * carries that same yyyyMMdd day.
     */
    private val mDay:String = DateTime().toString("yyyyMMdd")
    private var mTeacherSession:TeacherSessionLiveStateModel? = null
    /**
     * Stays 0 in every event until init is called.
     */
    private var mScheduleID:Long = 0

    private var mLogFile:File? = null
    /**
     * Reuses the cached file while it still exists; otherwise it rebuilds the day's path and
     * creates an empty file, so the log restarts after zipFile deletes it.
     */
    private fun eventLogFile():File {
        if (mLogFile == null || !mLogFile!!.exists()) {
            mLogFile = File(FileUtils.getLiveEventLogFileDir(),"${mDay}_logfile.txt")
            if (!mLogFile!!.exists()) {
                mLogFile!!.createNewFile()
            }
        }
        return mLogFile!!
    }

    /**
     * Because eventLogFile creates an empty log when none exists, a call made before any event
     * still yields an archive, one holding an empty file.
     */
    fun zipFile():File? {
        val logFile = eventLogFile()
        if (!logFile.exists()) {
            return null
        }
        var zipFile = File(FileUtils.getLiveEventLogFileDir(),"${mDay}.zip")
        // Removes an archive left by an earlier call on the same day before the new one is
        // written.
        if (zipFile.exists()) {
            zipFile.delete()
        }
        FileUtils.zip(listOf(logFile.absolutePath),zipFile.absolutePath)
        // Deleting the log after zipping keeps archived events out of the next archive; the next
        // event creates a fresh log.
        logFile.delete()
        return zipFile
    }

    /**
     * Only sets the schedule ID; sessions, the teacher session and the log file are left as they
     * are.
     */
    fun init(scheduleID:Long) {
        mScheduleID = scheduleID
    }

    /**
     * Clears student and teacher state but keeps mScheduleID and the cached log file.
     */
    fun release() {
        mSessionMap.clear()
        mTeacherSession = null
    }

    /**
     * One formatter and one Date are shared by every event; each event sets date.time and then
     * formats it to millisecond precision.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.getDefault())
    private val date = Date()
    /**
     * Keys are user IDs as strings, e.g. 42L is stored under "42".
     */
    private val mSessionMap = HashMap<String, StudentSessionLiveStateModel>()

    /**
     * Returns the live map itself, so changes made by the caller alter the stored sessions.
     */
    fun getAllSession():HashMap<String, StudentSessionLiveStateModel> {
        return mSessionMap
    }

    fun findSessionWithUid(userID:Long):StudentSessionLiveStateModel? {
        if (mSessionMap.containsKey("$userID")) {
            return mSessionMap["$userID"]
        }
        return null
    }

    /**
     * Created lazily from the logged-in user ID; String.toLong throws if that ID is not numeric.
     */
    fun getTeacherSession():TeacherSessionLiveStateModel {
        if (mTeacherSession == null) {
            val userID = LoginManager.getUserId().toLong()
            mTeacherSession = TeacherSessionLiveStateModel(userID)
        }
        return mTeacherSession!!
    }

    /**
     * A duplicate add is ignored, so the existing session keeps its timings.
     */
    fun addStudent(userID:Long) {
        if (mSessionMap.containsKey("$userID")) {
            return
        }
        mSessionMap["$userID"] = StudentSessionLiveStateModel(userID)
    }

    fun removeStudent(userID:Long) {
        if (mSessionMap.containsKey("$userID")) {
            mSessionMap.remove("$userID")
        }
    }

    /**
     * Events for users never added are dropped. Extras are copied after userID and scheduleID, so
     * extras with those keys replace them, and the event-specific fields below replace extras in
     * turn.
     */
    fun eventStudent(eventId: Int, userID:Long, extraDic:HashMap<String,String>? = null) {
        if (!mSessionMap.containsKey("$userID")) {
            return
        }
        val session = mSessionMap["$userID"] ?: return
        // Wall-clock milliseconds, so every duration below is in milliseconds.
        val nowMillis = System.currentTimeMillis()

        date.time = nowMillis
        val timeStamp = dateFormat.format(date)
        val dic = HashMap<String,String>()
        dic["userID"] = "$userID"
        dic["scheduleID"] = "$mScheduleID"
        extraDic?.run {
            for (key in keys) {
                // A null value in the extras is written as an empty string.
                dic[key] = get(key) ?: ""
            }
        }

        when(eventId)  {
            EVENT_RTC_REMOTE_VIDEO_STATE -> {
                dic["totalTime"] = "${session.videoDuration}"
                dic["totalFrozenTime"] = "${session.videoFrozenDuration}"
            }
            EVENT_RTC_REMOTE_AUDIO_STATE -> {
                dic["totalTime"] = "${session.audioDuration}"
                dic["totalFrozenTime"] = "${session.audioFrozenDuration}"
            }
            // Example: startOnStageTime 1000 and nowMillis 6000 give duration "5000". The start is
            // then cleared, so a second duration event for the same stage is dropped.
            EVENT_USER_UP_STAGE_DURATION -> {
                if (session.startOnStageTime == 0L) {
                    return
                }
                dic["duration"] = "${nowMillis - session.startOnStageTime}"
                session.startOnStageTime = 0L
            }
        }
        eventLog(LiveEventModel(eventId, timeStamp, dic))
    }

    /**
     * Skipped in recorded-course mode and before getTeacherSession has run, including after
     * release. Extras and event fields override the common keys in the same order as in
     * eventStudent.
     */
    fun eventTeacher(eventId: Int, extraDic:HashMap<String,String>? = null) {
        if (SCDataModelBean.isRecordCourse()) {
            return
        }
        val session = mTeacherSession ?: return
        val nowMillis = System.currentTimeMillis()
        date.time = nowMillis
        val timeStamp = dateFormat.format(date)

        val dic = HashMap<String,String>()
        dic["userID"] = LoginManager.getUserId()
        dic["scheduleID"] = "$mScheduleID"
        extraDic?.run {
            for (key in keys) {
                dic[key] = get(key) ?: ""
            }
        }
        when(eventId) {
            // These four connection durations are not guarded and never clear their start time, so
            // repeated events all measure from the same start.
            EVENT_RTC_CONNECT_DURATION -> {
                dic["duration"] = "${nowMillis - session.rtcLoginStartTime}"
            }
            EVENT_RTM_CONNECT_DURATION -> {
                dic["duration"] = "${nowMillis - session.rtmLoginStartTime}"
            }
            EVENT_RTM_CONNECT_MAIN_SUCCESS_DURATION -> {
                dic["duration"] = "${nowMillis - session.rtmMainChannelJoinStartTime}"
            }
            EVENT_RTM_CONNECT_ALT_SUCCESS_DURATION -> {
                dic["duration"] = "${nowMillis - session.rtmAltChannelJoinStartTime}"
            }
            // Logged at most once per recorded back-camera start, since the start is cleared to 0
            // afterwards.
            EVENT_USER_BACK_CAMERA_DURATION -> {
                if (session.backCameraStartTime == 0L) {
                    return
                }
                dic["duration"] = "${nowMillis - session.backCameraStartTime}"
                session.backCameraStartTime = 0
            }
            EVENT_USER_UP_STAGE_DURATION -> {
                if (session.startOnStageTime == 0L) {
                    return
                }
                dic["duration"] = "${nowMillis - session.startOnStageTime}"
                session.startOnStageTime = 0L
            }
            EVENT_LOCAL_VIDEO_BAD_DURATION -> {
                // Reports the stored videoDuration as it is, not a difference from the current
                // time.
                dic["duration"] = "${session.videoDuration}"
            }
        }

        eventLog(LiveEventModel(eventId, timeStamp, dic))
    }


    /**
     * Appends the event as one newline-terminated line to the current day's log.
     */
    private fun eventLog(event:LiveEventModel) {
        val logFile = eventLogFile()
        if (logFile.exists()) {
            logFile.appendText(event.toString())
        }

    }

}
