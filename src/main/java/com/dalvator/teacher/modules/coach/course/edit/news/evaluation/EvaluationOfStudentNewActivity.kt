/*
 * Lets a teacher give one student in a course schedule a score from 1 to 100 and a list of voice
 * messages, and play back those already saved. beforeOnCreate reads the intent extras. initialize
 * then wires observers, views and listeners, and requests the existing report, which fills the
 * score text and the voice list. A recording runs from the record layout through the permission
 * check to Mp3Recorder, then stopRecord, the upload in UploadFileViewModel and
 * evaluateScheduleStudent. When handleEvaluateScheduleStudent gets the result, it adds the new
 * voice to the list. mArrayOfEvaluationVoice is shared with the adapter and the playback
 * callbacks, and mIsCancelRecord must be set before the recorder is stopped.
 */
package com.dalvator.teacher.modules.coach.course.edit.news.evaluation

import android.Manifest
import androidx.recyclerview.widget.LinearLayoutManager
import com.czt.mp3recorder.Mp3Recorder
import com.czt.mp3recorder.Mp3RecorderUtil
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.adjustSize
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.md5
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.SingleSlidingChoiceView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.core.constants.AppConsts
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.EvaluationVoiceAdapter
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_evaluation_of_student_new.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File

/**
 * 给学生留言新版的
 */
class EvaluationOfStudentNewActivity : BaseActivity() {

    /**
     * Intent extra keys. SCORE_STR is appended to every entry in the score picker and stripped
     * again when the chosen entry is parsed back to a number.
     */
    companion object {
        const val COURSE_SCHEDULE_ID = "course_schedule_id"
        const val TARGET_USER_ID = "target_user_id"
        const val TARGET_USER_NAME = "target_user_name"
        const val IS_SHOW_COURSE_REPORT="is_show_course_report"
        const val SCORE_STR="分"
    }

    /**
     * Passed by reference to mAdapter, so every add or isPlaying change here must be followed by
     * notifyDataSetChanged. It holds voices from the loaded report followed by voices submitted in
     * this session.
     */
    private var mArrayOfEvaluationVoice = arrayListOf<EvaluationVoiceBean>()
    private var mTargetUserId: String? = null
    private var mTargetUserName: String? = null
    private var mCourseScheduleId: String? = null
    /**
     * beforeOnCreate defaults the extra to false, so only an explicit true lets the banner open
     * the report.
     */
    private var mIsShowCourseReport:Boolean?=null
    val mFileViewModel: UploadFileViewModel by viewModel()
    private val mAdapter: EvaluationVoiceAdapter by lazy {
        EvaluationVoiceAdapter(mArrayOfEvaluationVoice, this)
    }
    private val mViewModel: CourseDetailViewModel by viewModel()
    /**
     * Created on the first recording and reused for every later one.
     */
    private var mRecorder: Mp3Recorder? = null
    /**
     * Read by stopRecord when the recorder reports a stop: true deletes the recorded file, false
     * uploads it. Callers set it before calling stop so the callback sees the right value.
     */
    private var mIsCancelRecord = false
    /**
     * Assigned in initListener. onPause and onDestroy call it, so initialize must have run before
     * either.
     */
    private lateinit var mPlayVoiceUtil: PlayVoiceUtilNew

    /**
     * Runs before the layout is inflated, so every later step already has the IDs and the name.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mTargetUserId = intent.getStringExtra(TARGET_USER_ID)
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mTargetUserName = intent.getStringExtra(TARGET_USER_NAME)
        mIsShowCourseReport = intent.getBooleanExtra(IS_SHOW_COURSE_REPORT,false)
    }

    override fun layoutId() = R.layout.activity_evaluation_of_student_new

    /**
     * initListener must come before any playback or recording because it assigns mPlayVoiceUtil
     * and the record listener. loadReportData comes last, after the observers for its result are
     * registered.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
        initRecyclerView()
        loadReportData()
    }

    private fun initView() {
        // Posted so it runs after layout. The width is the screen width minus 30dp, and the height
        // keeps a 345:65 ratio. Example: a 1080px screen at density 3 gives 1080 - 90 = 990 wide
        // and 990 / 345 * 65 = 186.5, truncated to 186 high.
        bannerIv.post {
            val imageViewWidth: Int =
                DisplayUtils.getScreenWidthPixels(this) - DisplayUtils.dp2px(this, 30f)
            bannerIv.adjustSize(
                imageViewWidth,
                (imageViewWidth.toFloat() / 345 * 65).toInt()
            )
        }
        voiceTV.text = "给${mTargetUserName}的留言"
    }


    private fun initViewModel() {
        observe(this, mFileViewModel.mUploadFileSuccess, ::handleUploadVoiceSuccess)
        observe(this, mFileViewModel.mUploadFileFailure, ::handleFailure)
        observe(
            this,
            mViewModel.evaluateScheduleStudentSuccess,
            ::handleEvaluateScheduleStudent
        )
        observe(this, mViewModel.mUserScheduleReportSuccess, ::handleUserScheduleReport)
        observe(this, mViewModel.mUserScheduleReportFailure, ::handleUserScheduleReportFailure)
        observe(this, mViewModel.failure, ::handleFailure)
    }

    /**
     * Also used as the retry action of the empty view. Without both IDs it only logs and toasts,
     * and sends no request.
     */
    private fun loadReportData() {
        if (mCourseScheduleId.isNullOrEmpty() || mTargetUserId.isNullOrEmpty()) {
            Logger.d("传递过来的参数为空啦 mCourseScheduleId=  $mCourseScheduleId mTargetUserId=$mTargetUserId")
            toast("数据错误")
            return
        }
        // Hidden again by handleUserScheduleReport or handleUserScheduleReportFailure.
        showProgress()
        mViewModel.getUserScheduleReport(mCourseScheduleId!!,mTargetUserId!!)
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mAdapter.removeFooterView()
        recyclerView.adapter = mAdapter
    }

    private fun initListener() {
        titleView.setOnBackClickListener {
            finish()
        }
        // Opens the report page only when the flag is true and both IDs are present. If the flag
        // is true but an ID is missing, the click does nothing.
        bannerIv.setNoDoubleClickCallback {
            if (mIsShowCourseReport==true){
                if (!mCourseScheduleId.isNullOrEmpty()&& !mTargetUserId.isNullOrEmpty()){
                    Navigator.showH5Activity(this, AppConsts.getScheduleStudentReportUrl(mCourseScheduleId!!,mTargetUserId!!),"课程报告",true,LoginManager.userName+"分享"+mTargetUserName+"的课程报告给你")
                }
            }else{
                toast("学生的课程报告还未生成，请稍候查看")
            }

        }
        // Both callbacks find the bean by localPath, so handleClickPlayVoice sets localPath before
        // playing. Otherwise the playing state would not reach the list.
        mPlayVoiceUtil =
            PlayVoiceUtilNew(this, { path ->
                Logger.d("播放开始")
                val bean =
                    mArrayOfEvaluationVoice.find { it.localPath == path }
                bean?.isPlaying = true
                mAdapter.notifyDataSetChanged()
            }, { path ->
                Logger.d("播放停止")
                val bean =
                    mArrayOfEvaluationVoice.find { it.localPath == path }
                bean?.isPlaying = false
                mAdapter.notifyDataSetChanged()
            })
        mRecordLayout.setOnRecordStateChangeListener(object : OnRecordStateChangeListener {
            override fun onStartRecord() {
                requestPermission()
            }

            // Stop and cancel both stop the recorder in the same way. Only the flag set first
            // decides, inside stopRecord, whether the file is uploaded or deleted.
            override fun onStopRecord() {
                mIsCancelRecord = false
                mRecorder?.stop(3)
            }

            override fun onCancelRecord() {
                mIsCancelRecord = true
                mRecorder?.stop(3)
            }
        })
        // Builds "1分" to "100分" and reverses it, so 100 comes first. A choice of "87分" parses to
        // 87 and is sent with all voice fields null. handleEvaluateScheduleStudent relies on that
        // null localUrl to treat the result as a score.
        scoreLayout.setNoDoubleClickCallback {
            val arrayOfDate= arrayListOf<String>()
            for (i in 1..100){
                arrayOfDate.add("${i}$SCORE_STR")
            }
            SingleSlidingChoiceView().show(this,"评分",arrayOfDate.asReversed(),20, { value, index ->
                val score=value.replace(SCORE_STR,"").toIntOrNull()
                if(score!=null){
                    evaluateScheduleStudent(score, null, null, null)
                }
            })
        }
    }

    /**
     * Records at once if RECORD_AUDIO is already granted. Otherwise it asks first and records only
     * on grant; a denial just toasts.
     */
    private fun requestPermission() {
        if (AndPermission.hasPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO))) {
            startRecord()
        } else {
            AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.RECORD_AUDIO)
                .onGranted {
                    startRecord()
                }
                .onDenied {
                    toast("录音权限没有打开不能进行录制")
                    Logger.d("录音权限被拒")
                }
                .start()
        }
    }

    /**
     * Every recording gets a new file named by the current time. The path and duration are locals
     * captured by this recording's callback, so the stop handlers always refer to this recording's
     * file.
     */
    private fun startRecord() {
        mIsCancelRecord = false
        if (null == mRecorder) {
            Mp3RecorderUtil.init(applicationContext, AppConfig.isDebug)
            mRecorder = Mp3Recorder()
        }
        val recordFile = FileUtils.getRecordVoiceFile("${System.currentTimeMillis()}.mp3")
        val mCurrentRecordLocalPath = recordFile.absolutePath
        var mVoiceDuration = 0.0
        mRecorder!!.setOutputFile(mCurrentRecordLocalPath)
            .setMaxDuration(900)
            .setCallback(object : Mp3Recorder.Callback {
                override fun onRecording(millis: Double, volume: Double) {
                    mVoiceDuration = millis
                    // Example: millis 75500 is 75.5 seconds, so minutes = (75.5 / 60).toInt() = 1
                    // and seconds = (75.5 % 60).toInt() = 15, giving "1分15秒".
                    val timeString =
                        "${(millis / 1000 / 60f).toInt()}分${(millis / 1000 % 60).toInt()}秒"
                    mRecordLayout.updateRecordTime(timeString)
                }

                override fun onStart() {
                    Logger.d("开始了....")
                }

                override fun onPause() {
                    Logger.d("暂停了....")
                }

                override fun onResume() {
                    Logger.d("恢复....")
                }

                // The normal stop and reaching the maximum length both hand over to stopRecord
                // with the last duration reported by onRecording.
                override fun onStop(action: Int) {
                    Logger.d("onStop....")
                    stopRecord(mCurrentRecordLocalPath, mVoiceDuration)
                }

                override fun onReset() {
                    Logger.d("onReset....")
                }

                override fun onMaxDurationReached() {
                    Logger.d("达到设置的最大录制时间....")
                    stopRecord(mCurrentRecordLocalPath, mVoiceDuration)
                }
            })
        mRecorder!!.start()
    }


    /**
     * A clip under one second is discarded even if it was not cancelled: 800 ms gives 0.8 < 1, so
     * the file is deleted and a toast is shown. Longer clips are deleted when cancelled and
     * uploaded otherwise. A missing file is ignored without notice.
     */
    private fun stopRecord(voiceLocalUrl: String, voiceDuration: Double) {
        if (voiceDuration / 1000 < 1) {
            toast("录制时间太短，请重新录制")
            if (File(voiceLocalUrl).exists()) {
                File(voiceLocalUrl).delete()
            }
            return
        }
        if (File(voiceLocalUrl).exists()) {
            if (mIsCancelRecord) {
                File(voiceLocalUrl).delete()
            } else {
                uploadVoice(voiceLocalUrl, voiceDuration)
            }
        }
    }

    /**
     * The progress shown here stays up through upload and evaluation. handleUploadVoiceSuccess,
     * the failure handlers or handleEvaluateScheduleStudent hide it.
     */
    private fun uploadVoice(fileUrl: String, voiceDuration: Double) {
        if (File(fileUrl).exists()) {
            showProgress()
            mFileViewModel.uploadVoiceFile(File(fileUrl), voiceDuration)
        } else {
            toast("文件不存在")
        }
    }

    /**
     * Shared entry for both kinds of evaluation. The score picker passes only score, and the
     * upload path passes only the voice fields. If either ID is missing it returns without a
     * request.
     */
    fun evaluateScheduleStudent(
        score: Int? = null,
        voiceLocalUrl: String?,
        serviceUrl: String?,
        voiceDuration:Double?
    ) {
        if (mCourseScheduleId.isNullOrEmpty() || mTargetUserId.isNullOrEmpty()) {
            return
        }
        mViewModel.evaluateScheduleStudent(
            mCourseScheduleId!!,
            mTargetUserId!!,
            score,
            voiceLocalUrl,
            serviceUrl,
            voiceDuration
        )
    }


    /**
     * The cached copy is named after the server URL, so a voice recorded or played once earlier
     * plays without a download. After a download, the URL the callback returns is used to find the
     * file and the bean again.
     */
    private fun handleClickPlayVoice(serviceUrl: String) {
        val fileLocalFile = getLocalFileByServiceUrl(serviceUrl)
        if (fileLocalFile.exists()) {
            val bean = mArrayOfEvaluationVoice.find { it.serviceUrl == serviceUrl }
            bean?.localPath = fileLocalFile.absolutePath
            mPlayVoiceUtil.playOrStop(fileLocalFile.absolutePath)
        } else {
            showProgress()
            CResourceManager.startDownloadByVoiceUrl(serviceUrl, { newServiceUrl ->
                hideProgress()
                val newFileLocalFile = getLocalFileByServiceUrl(newServiceUrl)
                if (newFileLocalFile.exists()) {
                    val bean = mArrayOfEvaluationVoice.find { it.serviceUrl == newServiceUrl }
                    bean?.localPath = newFileLocalFile.absolutePath
                    mPlayVoiceUtil.playOrStop(newFileLocalFile.absolutePath)
                } else {
                    Logger.d("下载完成但是找不到文件")
                    toast("下载失败请重试")
                }
            }, {
                hideProgress()
                Logger.d("下载失败了")
                toast("下载失败请重试")
            }, { _ ->

            })
        }
    }


    /**
     * Shows the empty view with a tap-to-retry action that calls loadReportData again.
     */
    private fun handleUserScheduleReportFailure(failure: Failure) {
        hideProgress()
        handleRequestFailure(failure)
        emptyView.showEmpty(emptyText = "请求失败")
        emptyView.setOnEmptyClickListener {
            loadReportData()
        }
    }


    /**
     * A missing, unparsable or below-1 score shows the "1-100分" hint. For example, "0" shows the
     * hint and "85" shows "85分". Report voices start with no localPath, and the duration in
     * seconds is turned into milliseconds, so 12.5 becomes 12500.0.
     */
    private fun handleUserScheduleReport(bean: UserScheduleReportBean?) {
        hideProgress()
        emptyView.beGone()
        bean?.let {
            if ((bean.score?.toIntOrNull() ?: 0) < 1) {
                scoreValueTV.text = "1-100分"
            } else {
                scoreValueTV.text = "${bean.score}分"
            }
            bean.voices?.forEach { file ->
                val duration = file.attribute?.duration?.toDoubleOrNull() ?: 0.0
                mArrayOfEvaluationVoice.add(
                    EvaluationVoiceBean(
                        null,
                        duration * 1000,
                        file.fileUrl,
                        false
                    ) { serviceUrl -> handleClickPlayVoice(serviceUrl) }
                )
            }
            mAdapter.notifyDataSetChanged()
        }

    }

    /**
     * A non-null localUrl marks a voice result, and a null one marks a score result. The recorded
     * file is renamed to the cache name derived from the server URL, so later playback finds it
     * without a download. If the recorded file no longer exists, no entry is added.
     */
    private fun handleEvaluateScheduleStudent(resultBean: CourseDetailViewModel.EvaluateResultBean?) {
        hideProgress()
        if (resultBean == null) {
            return
        }
        if (resultBean.localUrl != null) {
            if (File(resultBean.localUrl!!).exists()) {
                val serviceFile = getLocalFileByServiceUrl(resultBean.serviceUrl!!)
                File(resultBean.localUrl!!).renameTo(serviceFile)
                mArrayOfEvaluationVoice.add(
                    EvaluationVoiceBean(
                        serviceFile.absolutePath,
                        resultBean.voiceDuration,
                        resultBean.serviceUrl,
                        false
                    ) { serviceUrl -> handleClickPlayVoice(serviceUrl) }
                )
            }
            mAdapter.notifyDataSetChanged()
        } else {
            if ((resultBean.score ?: 0) < 1) {
                scoreValueTV.text = "1-100分"
            } else {
                scoreValueTV.text = "${resultBean.score}分"
            }
        }
    }


    /**
     * Clears the progress indicator before the shared request-failure handling.
     */
    override fun handleFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * The upload result needs both the local path and the server URL to continue. Otherwise
     * progress is hidden and the evaluation is reported as failed.
     */
    private fun handleUploadVoiceSuccess(data: UploadFileResult?) {
        data?.let { fileResult ->
            Logger.d("上传成功到服务器成功开始评价")
            if (fileResult.localPath.isNullOrEmpty() || fileResult.file_url.isNullOrEmpty()) {
                hideProgress()
                toast("评价失败")
                return
            }
            evaluateScheduleStudent(
                voiceLocalUrl = fileResult.localPath,
                serviceUrl = fileResult.file_url,
                voiceDuration = fileResult.voiceDuration
            )
        }
    }

    /**
     * Marks the recording as cancelled before stopping it, so a recording still in progress is
     * deleted and not uploaded after the screen closes.
     */
    override fun onDestroy() {
        mIsCancelRecord = true
        mRecorder?.stop(3)
        mPlayVoiceUtil.stopPlay()
        super.onDestroy()
    }

    /**
     * The same server URL always maps to the same file. This mapping is what links uploaded
     * recordings and downloaded files to later playback.
     */
    private fun getLocalFileByServiceUrl(serviceUrl: String): File {
        return FileUtils.getRecordVoiceFile("${serviceUrl.md5()}.mp3")
    }

    /**
     * Stops any playing voice whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mPlayVoiceUtil.stopPlay()

    }
}
