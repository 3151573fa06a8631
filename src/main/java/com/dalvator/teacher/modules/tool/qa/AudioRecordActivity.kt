/*
 * Lets the user record several MP3 clips, list them, play them back and hand the whole list to a
 * listener on confirm. When the record layout reports a start, the RECORD_AUDIO permission check
 * leads to startRecord, which sets up the shared recorder and its callback. A stop or cancel from
 * the layout stops the recorder, and the recorder's onStop callback calls stopRecord, which either
 * deletes the file or appends an AudioFileBean to mArrayOfLocalAudio. The adapter and the play
 * listeners all read that same list, and each change to it is followed by notifyDataSetChanged. On
 * confirm the list is converted with toIntentBean and published under "key_add_audio_file".
 */
package com.dalvator.teacher.modules.tool.qa

import android.Manifest
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.czt.mp3recorder.Mp3Recorder
import com.czt.mp3recorder.Mp3RecorderUtil
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.config.AppConfig
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.OnRecordStateChangeListener
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.PlayVoiceUtilNew
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileBean
import com.dalvator.teacher.utils.FileUtils
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_audio_record.*
import java.io.File

/**
 * @Description: 录制音频界面
 */
class AudioRecordActivity : BaseActivity() {
    /**
     * Created on the first recording and reused for all later ones; it is null until then, so the
     * stop and cancel handlers use safe calls.
     */
    private var mRecorder: Mp3Recorder? = null //录音对象
    private lateinit var mPlayVoiceUtil: PlayVoiceUtilNew// 音频播放工具类
    /**
     * Set by the stop and cancel handlers just before stopping, and read in stopRecord to decide
     * whether the finished file is kept or deleted.
     */
    private var mIsCancelRecord = false      // 是否取消录音

    // 页面来源
    private var mFromPage = FROM_QA_CREATE

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mFromPage = intent.getIntExtra(KEY_FROM_PAGE, FROM_QA_CREATE)
    }

    override fun initialize() {
        initView()
        initListener()
    }

    /**
     * The adapter is built over this same list object, so additions and removals here show up
     * after notifyDataSetChanged.
     */
    var mArrayOfLocalAudio = arrayListOf<AudioFileBean>()

    private val mAdapter by lazy {
        QAAdapter(mArrayOfLocalAudio, this)
    }

    private fun initListener() {
        // 返回键
        titleLayout.setOnBackClickListener {
            finish()
        }

        // 确定按钮
        titleLayout.setRightButtonListener("确定") {
            // Each bean is converted with toIntentBean in list order; an empty list is still
            // published.
            val listArray = mutableListOf<Any>()
            for (audioBean in mArrayOfLocalAudio) {
                listArray.add(audioBean.toIntentBean())
            }
            ObservableManager.get().notify("key_add_audio_file", listArray)
            // finish runs 10 ms later on the main looper, after notify has returned.
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 10)
        }

        // 初始化音频播放工具类
        val audioPlayStatusListener: (String) -> Unit = { playAudioPath ->
            Logger.d("播放开始")
            val audioBean = mArrayOfLocalAudio.firstOrNull { it.localPath == playAudioPath }
            audioBean?.isPlaying = true
            mAdapter.notifyDataSetChanged()
        }
        // Both listeners look for the first bean whose localPath equals the reported path and set
        // its isPlaying flag; an unknown path changes nothing but still refreshes the list.
        val audioStopPlayStatusListener: (String) -> Unit = { playAudioPath ->
            Logger.d("播放停止")
            val audioBean = mArrayOfLocalAudio.firstOrNull { it.localPath == playAudioPath }
            audioBean?.isPlaying = false
            mAdapter.notifyDataSetChanged()
        }
        mPlayVoiceUtil = PlayVoiceUtilNew(this, audioPlayStatusListener, audioStopPlayStatusListener)

        // 语音布局监听控制
        mRecordLayout.hideTipView()
        mRecordLayout.setOnRecordStateChangeListener(object : OnRecordStateChangeListener {
            override fun onStartRecord() {
                requestPermission()
            }

            override fun onStopRecord() {
                // The flag is set before stop because stop leads to onStop and then stopRecord,
                // which reads it.
                mIsCancelRecord = false
                mRecorder?.stop(3)
            }

            override fun onCancelRecord() {
                mIsCancelRecord = true
                mRecorder?.stop(3)
            }
        })
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter
    }


    private fun requestPermission() {
        // If permission is already granted, recording starts at once. Otherwise a runtime request
        // is made: only a grant starts recording, and a denial shows a toast.
        if (AndPermission.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            startRecord()
            return
        }

        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.RECORD_AUDIO)
            .onGranted(Action<List<String>> { startRecord() })
            .onDenied(Action<List<String>> {
                toast("录音权限没有打开不能进行录制")
                Logger.d("录音权限被拒")
            })
            .start()
    }

    /**
     * 开始录音
     */
    private fun startRecord() {
        mIsCancelRecord = false
        // Mp3RecorderUtil.init runs once, before the first Mp3Recorder is built.
        if (mRecorder == null) {
            Mp3RecorderUtil.init(this.applicationContext, AppConfig.isDebug)
            mRecorder = Mp3Recorder()
        }

        // This value belongs to this recording only: onRecording overwrites it with each new
        // duration, and onStop passes the last value to stopRecord.
        var voiceDuration = 0.0
        // The file name is the current time in milliseconds plus ".mp3".
        val recordFile = FileUtils.getRecordVoiceFile(System.currentTimeMillis().toString() + ".mp3")
        val recordLocalPath = recordFile.absolutePath
        mRecorder!!.setOutputFile(recordLocalPath)
            .setMaxDuration(300)
            .setCallback(object : Mp3Recorder.Callback {

                override fun onRecording(duration: Double, volume: Double) {
                    voiceDuration = duration
                    // Duration is in milliseconds. For example, 125000 gives m = 2 and s = 125 %
                    // 60 = 5, shown as 2分5秒.
                    val m = (duration / 1000 / 60.0).toInt()
                    val s = (duration / 1000 % 60).toInt()
                    val timeText = "%d分%d秒".format(m, s)
                    mRecordLayout.updateRecordTime(timeText)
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

                override fun onStop(action: Int) {
                    Logger.d("onStop....")
                    stopRecord(recordLocalPath, voiceDuration)
                }

                override fun onReset() {
                    Logger.d("onReset....")
                }

                override fun onMaxDurationReached() {
                    Logger.d("达到设置的最大录制时间....")
                }
            })
        mRecorder!!.start()
    }

    /**
     * 结束录音
     */
    private fun stopRecord(recordLocalPath: String, voiceDuration: Double) {
        // Anything under 1000 ms, for example 800 ms giving 0.8, is deleted with a toast. This
        // check comes before the cancel check, so a short cancelled clip also shows the toast.
        if (voiceDuration / 1000 < 1) {
            toast("录制时间太短，请重新录制")
            if (File(recordLocalPath).exists()) {
                File(recordLocalPath).delete()
            }
            return
        }

        if (File(recordLocalPath).exists()) {
            if (mIsCancelRecord) {
                // 如果录制要删除掉,直接删除
                if (File(recordLocalPath).exists()) {
                    File(recordLocalPath).delete()
                }
            } else {
                val audioBean = AudioFileBean(recordLocalPath, voiceDuration, null, false, false, true,
                    // 点击播放事件
                    { bean ->
                        bean.localPath?.let {
                            // Playback starts only when the path is non-empty and the file still
                            // exists.
                            if (it.isNotEmpty() && File(it).exists()) {
                                mPlayVoiceUtil.playOrStop(it)
                            }
                        }
                    },
                    // 点击删除的事件
                    { bean ->
                        if (mArrayOfLocalAudio.contains(bean)) {
                            mArrayOfLocalAudio.remove(bean)
                            mAdapter.notifyDataSetChanged()
                        }
                    })

                mArrayOfLocalAudio.add(audioBean)
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onPause() {
        // 离开该界面时停止播放
        mPlayVoiceUtil.stopPlay()
        super.onPause()
    }

    override fun layoutId(): Int {
        return R.layout.activity_audio_record
    }

    companion object {
        // 问答页面创建
        const val FROM_QA_CREATE = 0x0001

        // 作业页面创建
        const val FROM_HOMEWORK_CREATE = 0x0002

        // 获取设置页面来源
        const val KEY_FROM_PAGE = "key_from_page"
    }
}
