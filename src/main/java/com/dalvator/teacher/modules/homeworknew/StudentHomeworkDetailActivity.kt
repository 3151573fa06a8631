/*
 * Shows one student's submitted homework, fetched by the homework id and user id passed in the
 * intent, as a list of text, image, video and audio rows in a shared adapter, with a button that
 * opens the correction screen. beforeOnCreate reads the ids and registers for the correction
 * event, and initialize then wires the observers, views and listeners before requesting the data.
 * The success handler rebuilds mArrayOfDatas, which both the adapter and the voice player
 * callbacks read. Audio is downloaded on first tap into a cache file keyed by its URL and then
 * played, and a "key_correct_homework" event closes the screen without animation.
 */
package com.dalvator.teacher.modules.homeworknew

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadUserIcon
import com.dalvator.common.extensions.md5
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.QAFileBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.PlayVoiceUtilNew
import com.dalvator.teacher.modules.homeworknew.bean.SHomeworkImgIntentBean
import com.dalvator.teacher.modules.homeworknew.bean.StudentHomeworkDetailBean
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.tool.qa.QAAdapter
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileBean
import com.dalvator.teacher.modules.tool.qa.bean.EditTextBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_student_homework_detail.*

import org.koin.android.viewmodel.ext.android.viewModel

class StudentHomeworkDetailActivity : BaseActivity(), ObserverFunction<Any> {

    /**
     * Backing list handed to the adapter by reference, holding EditTextBean, QAFileBean and
     * AudioFileBean items. It is mutated in place, so every change must be followed by a notify
     * call.
     */
    val mArrayOfDatas = ArrayList<Any>()

    private val mViewModel by viewModel<HomeworkViewModel>()

    /**
     * Lazy, so it is built from the list instance above on first use in initView.
     */
    private val mAdapter by lazy { QAAdapter(mArrayOfDatas, this) }
    private lateinit var mHomeworkId: String
    private lateinit var mUserId: String
    /**
     * Latest loaded details. It is null until the first successful load, and the correction button
     * reads it.
     */
    private var mHomeworkData: StudentHomeworkDetailBean? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // This registration is paired with removeObserver in onDestroy.
        ObservableManager.get().registerObserver("key_correct_homework", this)
        // Both extras must be supplied by the caller under the companion keys.
        mHomeworkId = intent.getStringExtra(KEY_HOMEWORK_ID)
        mUserId = intent.getStringExtra(KEY_User_ID)
    }

    /**
     * Assigned in initListener. onPause calls stopPlay on it, so initialize must have run first.
     */
    private lateinit var mPlayVoiceUtil :PlayVoiceUtilNew

    /**
     * Observers are attached before loadData so the result is delivered, and the player exists
     * before any audio row can be tapped.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
        loadData()
    }

    private fun loadData() {
        mViewModel.getStudentHomeworkDetails(mHomeworkId, mUserId)
    }

    private fun initViewModel() {
        observe(this, mViewModel.failure, ::handleFailure)
        observe(this, mViewModel.mStudentHomeworkDetails, ::handleStudentHomeworkDetailsSuccess)
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The footer is removed because load-more is disabled below.
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)
        // Only QAFileBean rows react: type 1 opens the image viewer with a single URL, type 2
        // opens the video player, and other types are ignored. The transition name is the string
        // resource followed by the URL, which becomes the text "null" when the URL is null.
        mAdapter.setOnItemChildClickListener { itemView, data ->
            if (data is QAFileBean) {
                when (data.type) {
                    // image
                    1 -> {
                        val img = arrayListOf(data.file?.fileUrl ?: "")
                        val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this,
                            itemView,
                            getString(R.string.image_transition) + data.file?.fileUrl
                        )
                        Navigator.showImageViewerActivity(
                            this,
                            img,
                            compat
                        )
                    }
                    // video
                    2 -> {
                        val url = data.file?.fileUrl ?: ""
                        Navigator.showLocalVideoPlayerActivity(this, url)
                    }
                }
            }
        }
        // Pull-to-refresh repeats the same request. The load-more callback stays empty because
        // load-more is switched off.
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                loadData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })
    }

    /**
     * Stops both spinners, then swaps in an error view whose retry shows progress and reloads.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        hideProgress()
        handleRequestFailure(failure)
        mAdapter.showErrorView {
            showProgress()
            loadData()
        }
    }

    /**
     * Clears the list on every result so a refresh does not duplicate rows, and a null result
     * shows the empty view. The correct button is only ever made visible here, never hidden. For
     * example, a body of [text "", image with file, audio with duration "12.5"] yields [the image
     * item, an AudioFileBean with durationTime 12500.0]; the empty text is dropped.
     */
    private fun handleStudentHomeworkDetailsSuccess(studentHomeworkDetailBean: StudentHomeworkDetailBean?) {
        hideProgress()
        refreshView.stopRefresh()
        mArrayOfDatas.clear()
        mHomeworkData = studentHomeworkDetailBean
        if (studentHomeworkDetailBean != null) {
            if (studentHomeworkDetailBean.isNoCorrectHomework()) {
                correctBtn.beVisible()
            }
            userHeadIV.beVisible()
            userHeadIV.loadUserIcon(studentHomeworkDetailBean.image_file_addr)
            userNameTextView.text = studentHomeworkDetailBean.user_nick_name
            if (!studentHomeworkDetailBean.body.isNullOrEmpty()) {
                studentHomeworkDetailBean.body?.forEach {
                    when (it.type) {
                        // text
                        0 -> {
                            if (!it.text.isNullOrEmpty()) {
                                mArrayOfDatas.add(EditTextBean(it.text))
                            }
                        }
                        // image
                        1 -> {
                            if (it.file != null) {
                                mArrayOfDatas.add(it)
                            }
                        }
                        // video
                        2 -> {
                            if (it.file != null) {
                                mArrayOfDatas.add(it)
                            }
                        }
                        // audio
                        3 -> {
                            if (it.file != null) {
                                val audioDurationSeconds =
                                    it.file?.attribute?.duration?.toDoubleOrNull() ?: 0.toDouble()
                                mArrayOfDatas.add(
                                    AudioFileBean(
                                        localPath = null,
                                        durationTime = 1000 * audioDurationSeconds,
                                        serviceUrl = it.file?.fileUrl,
                                        handlePlayVoice = ::handleClickPlayVoice
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }else{
            mAdapter.showEmptyView()
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * A cached file plays at once. Otherwise the clip is downloaded and the file is looked up
     * again from the URL the download reports. localPath is set before playOrStop because the
     * start and stop listeners find the row by that path. The success path skips its work if the
     * activity is finishing or destroyed.
     */
    private fun handleClickPlayVoice(bean :AudioFileBean) {
        Logger.d("点击了音频播放")
        val url = bean.serviceUrl
        if(url != null){
           val localFile =  getLocalFileByServiceUrl(url)
            if(localFile.exists()){
                bean.localPath = localFile.absolutePath
                mPlayVoiceUtil.playOrStop(localFile.absolutePath)
            }else{
                showProgress()
                CResourceManager.startDownloadByVoiceUrl(url, onSuccessListener = {voiceUrl ->
                    if(!isFinishing && !isDestroyed) {
                        hideProgress()
                        val file = getLocalFileByServiceUrl(voiceUrl)
                        if(file.exists()){
                            bean.localPath = file.absolutePath
                            mPlayVoiceUtil.playOrStop(file.absolutePath)
                        }else{
                            Logger.d("下载完成但是找不到文件")
                            toast("下载失败请重试")
                        }
                    }
                }, onErrorListener = {_ ->
                    hideProgress()
                    Logger.d("下载失败了")
                    toast("下载失败请重试")
                }, onDownloading = {

                })
            }
        }
    }

    /**
     * The same URL always maps to the same file name, the md5 of the URL plus ".mp3", so a later
     * tap finds the earlier download.
     */
    private fun getLocalFileByServiceUrl(serviceUrl :String) : File {
        return FileUtils.getRecordVoiceFile(serviceUrl.md5() + ".mp3")
    }

    private fun initListener() {
        back_imageView.setNoDoubleClickCallback { finish() }
        correctBtn.setNoDoubleClickCallback { handleStudentHomeworkClicked() }
        // The start and stop callbacks set isPlaying on the last row whose localPath matches, then
        // redraw the whole list. If two rows share a URL, only the later one is flagged.
        mPlayVoiceUtil = PlayVoiceUtilNew(this, mOnStartPlayListener = {path ->
            Logger.d("播放开始")
           val bean = mArrayOfDatas.findLast {
                it is AudioFileBean && it.localPath == path
            }
            (bean as? AudioFileBean)?.isPlaying = true
            mAdapter.notifyDataSetChanged()
        }, mOnStopPlayListener = {path ->
            Logger.d("播放停止")
            val bean = mArrayOfDatas.findLast {
                it is AudioFileBean && it.localPath == path
            }
            (bean as? AudioFileBean)?.isPlaying = false
            mAdapter.notifyDataSetChanged()
        })
    }

    /**
     * Collects image body items that have a non-empty URL as (url, fileId) pairs. Two images and
     * one video give two entries. Nothing opens if there are no details or no images.
     */
    private fun handleStudentHomeworkClicked() {
        if (mHomeworkData != null) {
            if (!mHomeworkData!!.body.isNullOrEmpty()) {
                val files = arrayListOf<SHomeworkImgIntentBean>()
                mHomeworkData!!.body?.forEach {
                    if (it.isImgFile && !it.file?.fileUrl.isNullOrEmpty()) {
                        files.add(
                            SHomeworkImgIntentBean(
                                it.file?.fileUrl!!,
                                it.file!!.fileId
                            )
                        )
                    }
                }
                if (files.isNotEmpty()) {
                    Navigator.showCorrectHomeworkPageActivity(
                        this,
                        files,
                        mHomeworkId,
                        mUserId
                    )
                }
            }
        }
    }

    /**
     * Stops playback whenever the screen leaves the foreground.
     */
    override fun onPause() {
        Logger.d("走到了onPause")
        mPlayVoiceUtil.stopPlay()
        super.onPause()
    }

    override fun onDestroy() {
        // Unregisters so the manager no longer calls this finished activity.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    companion object {
        const val KEY_HOMEWORK_ID = "homework_id"
        const val KEY_User_ID = "user_id"
    }

    override fun layoutId(): Int {
        return R.layout.activity_student_homework_detail
    }

    /**
     * Only the correction key is handled, and its data is ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_correct_homework" -> {
                finishActivityNoAnimation()
            }
            else -> {

            }
        }
    }

    private fun finishActivityNoAnimation() {
        finish()
        // Passing 0 and 0 suppresses the exit transition.
        overridePendingTransition(0, 0)
    }
}
