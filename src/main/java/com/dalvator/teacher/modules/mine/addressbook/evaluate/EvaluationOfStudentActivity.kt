/*
 * Shows a screen where a teacher rates a student with stars, records a short MP3 voice comment,
 * plays it back, and then submits the evaluation. ARouter fills the argument fields in
 * beforeOnCreate, before initialize reads them to build the header and the classroom summary.
 * mRecordState is driven by taps on the control image and by the recorder callbacks, and it
 * decides whether a tap records, stops or plays. Submitting takes two steps: the confirm button
 * uploads the voice file, and only the upload-success observer sends the evaluation, which carries
 * the uploaded file result.
 */
package com.dalvator.teacher.modules.mine.addressbook.evaluate

import android.Manifest
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.czt.mp3recorder.Mp3Recorder
import com.czt.mp3recorder.Mp3RecorderUtil
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.loadFromUrl
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.modules.mine.addressbook.detail.CourseSchedule
import com.dalvator.teacher.utils.FileUtils
import com.yanzhenjie.permission.AndPermission
import org.koin.android.viewmodel.ext.android.getViewModel
import java.io.File

class EvaluationOfStudentActivity : BaseActivity() {
    //viewModel
    val mViewModel by lazy { getViewModel<EvaluationViewModel>() }
    /**
     * Both view models report errors to the same handleFailure, so a failed upload and a failed
     * submit are handled alike.
     */
    val mFileViewModel by lazy { getViewModel<UploadFileViewModel>() }
    //arguments, filled in by EvaluationOfStudentActivity$$ARouter$$Autowired
    @JvmField
    var userName: String? = null

    @JvmField
    var studentId: String? = null

    @JvmField
    var schoolName: String? = null

    @JvmField
    var gradeName: String? = null

    @JvmField
    var userImageUrl: String? = null

    @JvmField
    var courseData: CourseSchedule? = null

    /**
     * Stays 1 until the user moves the rating bar.
     */
    private var star: Int = 1

    override fun layoutId(): Int = R.layout.activity_evaluation_of_student

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Must run before initialize, because initView and handleUploadVoiceSuccess read the
        // injected fields.
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
    }

    private fun initViewModel() {
        // Completes the chain started by the confirm button: upload success feeds
        // handleUploadVoiceSuccess, which submits, and submit success shows a toast.
        observe(mViewModel.submitEvaluationSuccess, ::handleSubmitSuccess)
        observe(mViewModel.failure, ::handleFailure)

        observe(mFileViewModel.mUploadFileSuccess, ::handleUploadVoiceSuccess)
        observe(mFileViewModel.failure, ::handleFailure)
    }

    private fun initListener() {
        //返回按钮
        findViewById<ImageButton>(R.id.closeBtn).setNoDoubleClickCallback { finish() }
        //星星评分
        findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            star = rating.toInt()
            // rating is truncated to an Int, so 3.5 stars is stored and shown as 3.
            findViewById<TextView>(R.id.starCountTextView).text = "$star 分"
        }
        //控制按钮
        findViewById<ImageView>(R.id.controlImage).setNoDoubleClickCallback {
            when (mRecordState) {
                RECORD_STATE_NO_START -> {//无状态
                    requestPermission()
                }
                RECORD_STATE_STARTING -> {//录音中
                    // This does not change mRecordState; the onStop callback registered in
                    // startRecord calls stopRecord, which does.
                    mRecorder!!.stop(3)
                }
                RECORD_STATE_END -> {//已结束,播放录音
                    if (mFile != null) {
                        // One player is created on first playback and reused; the path and views
                        // are passed again on every tap.
                        if (playVoiceUtil == null) {
                            playVoiceUtil = PlayVoiceUtil()
                        }
                        playVoiceUtil!!
                            .setVoicePath(
                                this, mFile!!.absolutePath,
                                findViewById(R.id.controlImage),
                                findViewById(R.id.leftPlayGifImageView),
                                findViewById(R.id.rightPlayGifImageView)
                            )
                            .playOrStop()
                    }
                }
                // The error state takes the same path as a fresh start, so the next tap asks for
                // permission and records anew.
                RECORD_STATE_ERROR -> {
                    requestPermission()
                }
            }
        }

        //确定按钮
        findViewById<Button>(R.id.confirmButton).setNoDoubleClickCallback {
            // Only the upload starts here; the evaluation itself is submitted after the upload
            // succeeds.
            if (mFile != null && mFile!!.exists()) {
                mFileViewModel.uploadVoiceFile(mFile!!)
            } else {
                toast("请完成录音")
            }
        }
    }

    private fun requestPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.RECORD_AUDIO)
            .onGranted { permissions ->
                //打开录音
                mFile = FileUtils.getRecordVoiceFile("evaluation.mp3")
                // Every recording uses the same file name, so the old file is removed and a
                // re-record replaces the previous clip.
                if (mFile!!.exists()) {
                    mFile!!.delete()
                }
                startRecord()
            }
            .onDenied { permissions ->
                toast("录音权限没有打开")
                Logger.d("录音权限被拒")
                // After a denial the state goes back to not started, so the next tap asks for
                // permission again.
                mRecordState = RECORD_STATE_NO_START
            }
            .start()
    }

    private fun stopRecord() {
        mRecordState = RECORD_STATE_END
        if (mFile != null) {
            // An empty file counts as no recording: it is deleted and the state returns to not
            // started, so the next tap records instead of playing, and confirm reports that
            // recording is incomplete.
            if (mFile!!.length() == 0L) {
                mFile!!.delete()
                mRecordState = RECORD_STATE_NO_START
            }
        }
        // The idle icons are restored whether or not the recording was kept.
        findViewById<ImageView>(R.id.controlImage).loadFromUrl(R.drawable.icon_voice_play)
        findViewById<ImageView>(R.id.leftPlayGifImageView).loadFromUrl(R.drawable.img_play_voice_stop)
        findViewById<ImageView>(R.id.rightPlayGifImageView).loadFromUrl(R.drawable.img_play_voice_stop)
    }

    /**
     * Created once on the first recording and reused for later ones.
     */
    private var mRecorder: Mp3Recorder? = null

    private fun startRecord() {
        if (mRecorder == null) {
            // Runs once, before the first recorder is built.
            Mp3RecorderUtil.init(applicationContext, AppConfig.isDebug)
            mRecorder = Mp3Recorder()
        }

        // mFile is always set by the permission-granted path before this runs, which is why the
        // non-null assertion holds.
        mRecorder!!.setOutputFile(mFile!!.absolutePath)
            .setMaxDuration(120)
            .setCallback(object : Mp3Recorder.Callback {
                override fun onStart() {
                    Logger.d("开始了....")
                    // The state becomes recording only when the recorder reports that it started,
                    // not when start() is called.
                    mRecordState = RECORD_STATE_STARTING
                    findViewById<ImageView>(R.id.controlImage).loadFromUrl(R.drawable.icon_voice_stop)
                    findViewById<ImageView>(R.id.leftPlayGifImageView).loadFromUrl(R.drawable.img_play_voice_anim)
                    findViewById<ImageView>(R.id.rightPlayGifImageView).loadFromUrl(R.drawable.img_play_voice_anim)
                }

                override fun onStop(action: Int) {
                    Logger.d("onStop....")
                    stopRecord()
                }

                override fun onReset() {
                    Logger.d("onReset....")
                }

                override fun onPause() {
                    Logger.d("暂停了....")
                }

                override fun onResume() {
                    Logger.d("恢复....")
                }

                override fun onRecording(time: Double, db: Double) {
                    Logger.d("onRecording....")
                }

                override fun onMaxDurationReached() {
                    // Reaching the length limit ends the recording through the same stopRecord
                    // path as a manual stop.
                    stopRecord()
                    Logger.d("达到设置的最大录制时间....")
                }
            })
        mRecorder!!.start()
    }

    private fun initView() {
        //初始化title
        findViewById<TextView>(R.id.titleTextView).text =
            getString(R.string.evaluation_of_student)
        //加载用户图片
        findViewById<ImageView>(R.id.userIconImageView).loadUserIcon(userImageUrl)
        //显示用户姓名
        findViewById<TextView>(R.id.userNameTextView).text = userName
        // The separator is added only when both parts exist: a school with an empty grade shows
        // just the school name.
        val builder = StringBuilder()
        if (!schoolName.isNullOrEmpty()) {
            builder.append(schoolName)
        }
        if (!gradeName.isNullOrEmpty()) {
            if (builder.isNotEmpty()) {
                builder.append("|")
            }
            builder.append(gradeName)
        }
        findViewById<TextView>(R.id.schoolTextView).text = builder.toString()

        //课堂表现
        if (courseData != null) {
            val gold_cup_num = courseData!!.gold_cup_num
            val silver_cup_num = courseData!!.silver_cup_num
            // The reward count adds gold and silver cups, so 2 gold and 1 silver shows 3.
            val message = "举手${courseData!!.hand_raise_num}次、上讲台${courseData!!.hand_pick_num}、获得奖励${gold_cup_num + silver_cup_num}次 "
            findViewById<TextView>(R.id.classroomPerformanceTextView).text = message
        }
    }


    private fun handleSubmitSuccess(data: NoData?) {
        toast("提交成功")
    }

    private fun handleUploadVoiceSuccess(data: UploadFileResult?) {
        // If courseData is missing, nothing is submitted and no message is shown.
        if (data != null && courseData != null) {
            // A missing studentId is sent as an empty string, and the star value is sent as text.
            mViewModel.submitEvaluation(LoginManager.getSelectOrgId(), studentId.orEmpty(), courseData!!.courseId,
                courseData!!.courseScheduleId, data, star.toString(), findViewById<EditText>(R.id.evaluationTextView).text.toString())
        }
    }

    var playVoiceUtil: PlayVoiceUtil? = null
    private var mFile: File? = null
    /**
     * Read by the control-image tap handler to choose whether to record, stop or play.
     */
    private var mRecordState = RECORD_STATE_NO_START

    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        // Runs the base failure handling first, then the request-specific handling.
        handleRequestFailure(failure)
    }

    override fun onDestroy() {
        // Stops any recording in progress when the screen is destroyed; the safe call skips this
        // if no recorder was ever created.
        mRecorder?.stop(3)
        super.onDestroy()
    }

    companion object {
        /**
         * These key values match the intent extra names read by the autowired injector.
         */
        const val USER_NAME = "userName"
        const val USER_ID = "studentId"
        const val USER_SCHOOL_NAME = "schoolName"
        const val USER_GRADE_NAME = "gradeName"
        const val USER_IMAGE_URL = "userImageUrl"
        const val COURSE_DATA = "courseData"

        //录音状态
        const val RECORD_STATE_NO_START = 0//还没开始录音
        const val RECORD_STATE_STARTING = 1//录音中
        const val RECORD_STATE_END = 2//录音结束
        const val RECORD_STATE_ERROR = 3//出错
    }
}
