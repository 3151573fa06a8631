/*
 * Uploads the current user's recorded live-class videos from the "live" record directory inside a
 * foreground service, and posts status pairs to observers under "KEY_UPLOAD_VIDEO_STATUS". The
 * companion helpers look for pending files by name prefix and start the service. onStartCommand
 * passes the ids to checkUploadVideo, which filters and sorts the files. A GlobalScope coroutine
 * then checks each file with MediaMetadataRetriever and uploads it through CommonService. Each
 * file processed bumps a shared counter in checkUploadState, and when the counter reaches the file
 * count, finishUploadVideo removes the handled files, stops the service and resets the counters.
 */
package com.dalvator.teacher.modules.live

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.IBinder

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.NetUtil
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.common.CommonService
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.main.LoggerManager
import com.dalvator.teacher.modules.main.MainActivity
import com.dalvator.teacher.modules.tool.video.LocalVideoManager
import com.dalvator.teacher.utils.FileUtils

import java.io.File

import kotlin.io.nameWithoutExtension

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.ext.android.getKoin

class SCUploadVideoService : Service() {

    /**
     * First element of every status Pair. The second element is the progress value for UPLOADING
     * and 0 for NET_ERROR and FINISH.
     */
    enum class SCUploadStatus {
        UPLOADING, NET_ERROR, REQUEST_FAIL, FINISH
    }
    /**
     * Resolved from the Koin root scope on first use, which is the first upload call inside the
     * coroutine.
     */
    private val service: CommonService by lazy {
        DalvaTorApplication.instance.getKoin().rootScope.get<CommonService>(CommonService::class, null, null)
    }
    /**
     * Read from the intent extra in onStartCommand, or "" when the extra is absent.
     */
    private var courseId = ""
    private val MAX_UPLOAD_RETRY_TIMES = 3
    private var mCourseId = ""
    private var mCourseScheduledId = ""
    /**
     * Sorted file list from the latest checkUploadVideo. It stays null when nothing matched, so
     * finishUploadVideo then has no files to walk.
     */
    private var mCurUploadFiles: List<File>? = null
    /**
     * Maps file name to its validity and upload result; finishUploadVideo reads it to decide which
     * files to delete, then clears it.
     */
    private var mUploadMap = mutableMapOf<String, SCUPLoadVideoModel>()
    /**
     * Bumped once per processed file inside synchronized(this) in checkUploadState, and reset to 0
     * with curNeedUploadVideoCount in finishUploadVideo.
     */
    private var curHasUploadVideoCount = 0
    private var curNeedUploadVideoCount = 0

    companion object {
        const val COURSE_ID = "course_id"
        const val COURSE_SCHEDULED_ID = "course_schedule_id"
        /**
         * Set true in onStartCommand only after the network check passes, and set false in
         * finishUploadVideo.
         */
        var mIsStarting = false
        const val TAG = "SCUploadVideoService"
        const val LOG_LAUNCH_SERVICE = "[launch service]"
        const val LOG_CHECK = "[isNeedUpload]"
        const val LOG_CHECK_FAIL = "[check file info error]"
        const val LOG_START = "[start upload]"
        const val LOG_UP_SUCCESS = "[upload file success and delete]"
        const val LOG_UP_FAIL = "[upload file fail]"
        const val LOG_RETRY_UPLOAD = "[retry upload]"


        /**
         * Returns true on the first matching name. The trailing underscore keeps ids apart: for
         * user u1, course c2 and schedule s3, "u1_c2_s3_1.mp4" matches but "u1_c2_s30_1.mp4" does
         * not.
         */
        fun isNeedUpload(courseId:String, courseScheduleId:String):Boolean {
            Logger.v("$TAG $LOG_CHECK courseId=$courseId courseScheduleId=$courseScheduleId")
            FileUtils.getRecordSaveDir("live").listFiles().forEach {
                if (it.name.startsWith("${LoginManager.userId}_${courseId}_${courseScheduleId}_")) {
                    return true
                }
            }
            return false
        }

        /**
         * Same scan, but any file of the current user counts.
         */
        fun isNeedUploadOther():Boolean {
            Logger.v("$TAG $LOG_CHECK")
            FileUtils.getRecordSaveDir("live").listFiles().forEach {
                if (it.name.startsWith("${LoginManager.userId}_")) {
                    return true
                }
            }
            return false
        }

        /**
         * Does nothing unless both user id and token are set. Empty ids are not put as extras, so
         * the service reads "" and uploads every file of the user.
         */
        fun launchUploadService(context: Context, courseId: String = "", courseScheduleId: String = "") {
            if (LoginManager.userId.isEmpty() || LoginManager.userToken.isEmpty()) {
                return
            }

                val intent = Intent(context, SCUploadVideoService::class.java)
                if (courseId.length > 0 ) {
                    intent.putExtra(COURSE_ID, courseId)
                }
                if (courseScheduleId.length > 0) {
                    intent.putExtra(COURSE_SCHEDULED_ID, courseScheduleId)
                }
                context.startService(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without a connection it reports NET_ERROR and stops before going to the foreground or
        // touching any file.
        if (!NetUtil.isConnected(this)) {
            ObservableManager.get().notify("KEY_UPLOAD_VIDEO_STATUS", Pair(SCUploadStatus.NET_ERROR, 0))
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }
        mIsStarting = true
        courseId = intent?.getStringExtra(COURSE_ID) ?: ""
        val courseScheduledId = intent?.getStringExtra(COURSE_SCHEDULED_ID) ?: ""
        Logger.v("$TAG $LOG_LAUNCH_SERVICE courseId = $courseId courseScheduledId = $courseScheduledId")
        // Must run before sendUploadProgress, because it sets curNeedUploadVideoCount, which the
        // first progress value uses. The upload itself starts one second later, after
        // showNotification.
        checkUploadVideo(courseId, courseScheduledId)
        sendUploadProgress()
        showNotification()
        LoggerManager.pushLog()
        return super.onStartCommand(intent, flags, startId)
    }

    fun sendUploadProgress(){
        // Progress is the number of files not yet processed times three. With 4 files and 1 done,
        // (4 - 1) * 3 = 9.
        ObservableManager.get().notify("KEY_UPLOAD_VIDEO_STATUS", Pair(SCUploadStatus.UPLOADING, (curNeedUploadVideoCount - curHasUploadVideoCount) * 3))
    }

    private fun showNotification(){
        // A channel is required from Android O on. Below O the channel id is ignored, so "" is
        // passed.
        val CHANNEL_ID = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        } else {
            ""
        }
        val builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
        val notification = builder
            .setContentIntent(PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), 0))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setContentText("正在上传录课视频，请勿关闭应用")
            .setWhen(System.currentTimeMillis())
            .build()
        // Notification id 110. stopForeground(true) in finishUploadVideo removes it.
        startForeground(110, notification)
    }

    private fun checkUploadVideo(courseId: String, courseScheduleId: String) {
        mCourseId = courseId
        mCourseScheduledId = courseScheduleId
        // The full prefix applies only when both ids are non-empty. If either one is missing,
        // every file of the user is taken. Sorting by name fixes the upload order.
        val files = FileUtils.getRecordSaveDir("live").listFiles().filter {
            if (courseId.isNotEmpty() && courseScheduleId.isNotEmpty()) {
                it.name.startsWith("${LoginManager.userId}_${courseId}_${courseScheduleId}_")
            } else {
                it.name.startsWith("${LoginManager.userId}_")
            }
        }.sortedBy {
            it.name
        }
        // With no matching files no upload is started, and the service is finished shortly after.
        if (files.size == 0) {
            GlobalScope.launch {
                delay(500)
                finishUploadVideo()
            }
            return
        }
        // Set before the coroutine starts, so every checkUploadState call compares against the
        // full count.
        curNeedUploadVideoCount = files.size
        mCurUploadFiles = files

        Logger.v("$TAG [pendding up file]:")
        files.forEach {
            Logger.v("$TAG [*] ${it.path}")
        }
        GlobalScope.launch {
            delay(1000)
            try {
                files.forEach {
                    // The model is stored before validation, so finishUploadVideo finds an entry
                    // for each file that got this far.
                    val model = SCUPLoadVideoModel(it.path)
                    // 读文件以及上传文件
                    mUploadMap[it.name] = model
                    val isValid = checkVideoIsValid(it)
                    if (isValid) {
                        model.mIsValid = true
                        // The name is split on "_". For "u1_c2_s3_5.mp4" the result is
                        // ["u1","c2","s3","5"]: course id, schedule and sketch number sit at
                        // indexes 1 to 3. With fewer than four parts, mIsValid stays true and
                        // mHasUpload stays false, so the file is counted but kept on disk.
                        val fileInfoList = it.nameWithoutExtension.split("_")
                        if (fileInfoList.size >= 4) {
                            val fileCourseId = fileInfoList[1]
                            val fileCourseString = fileInfoList[2]
                            val fileSketchNum = fileInfoList[3]
                            Logger.v("$TAG $LOG_START: path = ${it.path} fileCourseId = $fileCourseId fileCourseString = $fileCourseString fileSketchNum= $fileSketchNum")

                            // Up to MAX_UPLOAD_RETRY_TIMES attempts. A successful response breaks
                            // out early.
                            for (j in 0 until MAX_UPLOAD_RETRY_TIMES) {
                                val response = service.uploadClassVideoFile(it, fileCourseId, fileCourseString, fileSketchNum)
                                val result = response.body()
                                Logger.d("SCUploadVideoService ==========${response}  r = ${result?.returnResult}  s =  ${result?.statusCode}  e = ${result?.errorMsg} ")
                                if (response.isSuccessful && result != null && result.statusCode == 0) {
                                    // 成功
                                    delay(100)
                                    // Every file is counted exactly once on one of four paths:
                                    // success, all attempts failed, bad name, or invalid media.
                                    checkUploadState()
                                    model.mHasUpload = true
                                    Logger.v("$TAG $LOG_UP_SUCCESS path = ${it.path} fileCourseId = $fileCourseId fileCourseString = $fileCourseString fileSketchNum= $fileSketchNum")
                                    break
                                } else {
                                    // 失败
                                    Logger.v("$TAG $LOG_UP_FAIL path = ${it.path} fileCourseId = $fileCourseId fileCourseString = $fileCourseString fileSketchNum= $fileSketchNum error=${response.errorBody()}")
                                }
                                delay(100)
                                // Runs only after the last failed attempt (j = 2). A success
                                // breaks out of the loop before reaching this.
                                if (j + 1 >= MAX_UPLOAD_RETRY_TIMES) {
                                    Logger.d("SCUploadVideoService ==========++ retry upload failed")
                                    checkUploadState()
                                    model.mHasUpload = false
                                }
                                Logger.d("SCUploadVideoService========+++ retry upload file")
                            }
                        } else {
                            // 文件信息获取失败
                            Logger.d("SCUploadVideoService ==========++ size error $fileInfoList")
                            Logger.e("$TAG $LOG_CHECK_FAIL : path = ${it.path}")
                            checkUploadState()
                        }
                    } else {
                        Logger.d("SCUploadVideoService ===========++ illegal file")
                        checkUploadState()
                        model.mIsValid = false
                    }
                }
            } catch (e: Exception) {
                Logger.d("SCUploadVideoService failed: $e")
                ObservableManager.get().notify("KEY_UPLOAD_VIDEO_STATUS", Pair(SCUploadStatus.NET_ERROR, 0))
                finishUploadVideo(true)

            }

        }

    }

    private fun checkUploadState() {
        // Locks on the service instance while the shared counter changes. With 3 files, the third
        // call schedules the finish 500 ms later; earlier calls only send progress.
        synchronized(this) {
            curHasUploadVideoCount++
            if (curHasUploadVideoCount >= curNeedUploadVideoCount) {
                GlobalScope.launch {
                    delay(500)
                    finishUploadVideo()
                }
            } else {
                sendUploadProgress()
            }
        }
    }

    private fun finishUploadVideo(isError: Boolean = false) {
        // A file is kept only when it is valid and not uploaded. Uploaded files and invalid ones
        // are copied to local videos and then deleted.
        mCurUploadFiles?.forEach {
            val model = mUploadMap.get(it.name)
            if (model != null) {
                if (!model.mHasUpload && model.mIsValid) {
                    Logger.d("SCUploadVideoService finish Upload failed file: ${it.path}")
                } else {
                    Logger.d("SCUploadVideoService finish Upload success: ${it.path}")
                    LocalVideoManager.copyLiveVideoToLocal(it)
                    it.delete()
                }
            }
        }
        mUploadMap.clear()
        // Drops the foreground notification, then stops the service.
        stopForeground(true)
        stopSelf()
        if (!isError) {
            ObservableManager.get().notify("KEY_UPLOAD_VIDEO_STATUS", Pair(SCUploadStatus.FINISH, 0))
        }
        mIsStarting = false
        Logger.d("SCUploadVideoService ==========+++ stop upload service")
        // Reset last, so a later start counts from zero.
        curNeedUploadVideoCount = 0
        curHasUploadVideoCount = 0
    }

    /**
     * A file counts as valid only with both a video and an audio track and a duration over 1000
     * ms. A missing or non-numeric duration throws, the exception is caught, and the result is
     * false.
     */
    private fun checkVideoIsValid(file: File): Boolean {
        val uri = Uri.fromFile(file)
        var mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(DalvaTorApplication.appContext, uri);
            val hasVideo = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes"
            val hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes"
            val duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toInt()
            Logger.d("SCUploadVideoService ===========duration: $duration")
            return hasVideo && hasAudio && duration > 1000
        } catch (e: Exception) {
            Logger.v("$TAG $LOG_CHECK_FAIL path = ${file.path} error=$e")
        } finally {
            // Releases the retriever on both the success path and the error path.
            mediaMetadataRetriever.release()
        }
        return false
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val channelId = "com.dalvator.wuyiteacher.uploadvideo"
        // IMPORTANCE_NONE channel. Its id is returned to showNotification for the builder.
        val chan = NotificationChannel(channelId,
            "上传视频", NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        notificationManager.createNotificationChannel(chan)
        return channelId
    }

}
