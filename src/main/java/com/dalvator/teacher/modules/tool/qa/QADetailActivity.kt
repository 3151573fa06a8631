/*
 * Shows one question by its id, with any answer, in a refreshable list. The id is read from the
 * intent in beforeOnCreate, before initialize runs loadData, which asks ToolsViewModel for the
 * details and for checkUserQuestion. Each successful detail result clears the shared mArrayOfDatas
 * and rebuilds it in this order: answer header and items, a divider, then the question header and
 * items; the list then goes to QAAdapter. Image and video items open viewers when tapped. Audio
 * items are cached under an md5-based file name, downloaded first if needed, and then played or
 * stopped through PlayVoiceUtilNew, whose callbacks flag the matching AudioFileBean.
 */
package com.dalvator.teacher.modules.tool.qa

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.md5
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.QADetailBean
import com.dalvator.teacher.bean.QAFileBean
import com.dalvator.teacher.bean.QALineBean
import com.dalvator.teacher.bean.QAUserInfoBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.PlayVoiceUtilNew
import com.dalvator.teacher.modules.material.CResourceManager
import com.dalvator.teacher.modules.tool.ToolsViewModel
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileBean
import com.dalvator.teacher.modules.tool.qa.bean.EditTextBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_qa_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * As an ObserverFunction it receives keyed events; observerFunction only acts on the answer-done
 * key.
 */
class QADetailActivity : BaseActivity(), ObserverFunction<Any> {
    companion object {
        /**
         * Intent extra key for the question id that is passed to every view-model call and to the
         * answer screen.
         */
        const val KEY_QA_ID = "key_qa_id"
    }

    /**
     * Created in initListener; its start and stop callbacks keep each AudioFileBean's isPlaying
     * flag in step with actual playback.
     */
    private lateinit var mPlayVoiceUtil: PlayVoiceUtilNew

    private val mViewModel: ToolsViewModel by viewModel()

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Pairs with removeObserver in onDestroy; events under this key reach observerFunction.
        ObservableManager.get().registerObserver("key_answer_question_done", this)
        // Must run before initialize, because loadData and the answer button both read mQAId.
        mQAId = intent.getStringExtra(KEY_QA_ID)
    }

    override fun initialize() {
        // The observers are attached before loadData so the first result is delivered, and
        // initListener creates mPlayVoiceUtil before any audio item can be tapped.
        initViewModel()
        initView()
        initListener()
        loadData()
    }

    private fun initViewModel() {
        // Failures are routed to handleFailure, which also stops the refresh spinner.
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.mQuestionDetails, ::getQuestionDetailsSuccess)
    }

    private fun initListener() {
        titleLayout.setOnBackClickListener {
            finish()
        }
        // Opens the answer screen for this question; it stays hidden until a detail result shows
        // the question is unanswered.
        titleLayout.setRightButtonListener("解答") {
            Navigator.showQAAnswerActivity(this, mQAId)
        }
        titleLayout.isVisibleRightButton(false)
        // Both callbacks get the local path being played. They find the last AudioFileBean with
        // that localPath, which handleClickPlayVoice sets before playback, and redraw the whole
        // list.
        mPlayVoiceUtil = PlayVoiceUtilNew(this, { path ->
            Logger.d("播放开始")
            val bean = this.mArrayOfDatas.findLast { it is AudioFileBean && it.localPath == path } as AudioFileBean?
            bean?.isPlaying = true
            mAdapter.notifyDataSetChanged()
        }) { path ->
            Logger.d("播放停止")
            val bean = this.mArrayOfDatas.findLast { it is AudioFileBean && it.localPath == path } as AudioFileBean?
            bean?.isPlaying = false
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun loadData() {
        // Runs on first load, on pull-to-refresh and after an answer-done event.
        mViewModel.getQuestionDetails(mQAId)
        mViewModel.checkUserQuestion(mQAId)
    }


    private val mAdapter: QAAdapter by lazy {
        // Starts empty; the rows come later through setData in getQuestionDetailsSuccess.
        QAAdapter(ArrayList(), this)
    }

    private lateinit var mQAId: String


    /**
     * Rebuilt from scratch on each successful detail load; the player callbacks search it to find
     * audio rows.
     */
    val mArrayOfDatas: ArrayList<Any> = arrayListOf()

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter
        refreshView.setPullRefreshEnable(true)
        // Only pull-to-refresh is used; onLoadMore below is left empty to match.
        refreshView.setPullLoadEnable(false)

        // Only QAFileBean rows react here. Audio rows are wrapped in AudioFileBean and handle
        // their own taps.
        mAdapter.setOnItemChildClickListener { view, childData ->
            if (childData !is QAFileBean) {
                return@setOnItemChildClickListener
            }
            // 1: 图片, 2: 视频
            when (childData.type) {
                1 -> {
                    // The viewer gets a one-item list; a missing URL becomes an empty string.
                    val webImageUrls = ArrayList<String>(1)
                    webImageUrls.add(childData.file?.fileUrl ?: "")
                    // The transition name adds the file URL to the shared string resource, so each
                    // image gets its own name.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this,
                        view,
                        getString(R.string.image_transition) + childData.file?.fileUrl // 共享元素唯一ID
                    )
                    Navigator.showImageViewerActivity(this, webImageUrls, options)
                }
                2 -> {
                    // Opens the video by its remote URL, with all other options fixed.
                    Navigator.showLocalVideoPlayerActivity(
                        this,
                        childData.file?.fileUrl ?: "",
                        false,
                        null,
                        null,
                        false,
                        0,
                        false
                    )
                }
                else -> {
                }
            }
        }

        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                loadData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Without this the spinner would keep spinning after a failed refresh.
        refreshView.stopRefresh()
    }

    /**
     * Example: an answered detail with answer_body [text "a", image] and question_body [audio with
     * duration "2.5"] yields my header, EditTextBean("a"), the image bean, QALineBean, the asker
     * header, and an AudioFileBean with duration 2500.0.
     */
    private fun getQuestionDetailsSuccess(detailBean: QADetailBean?) {
        refreshView.stopRefresh()
        // A null result only stops the spinner and leaves the current rows shown.
        if (detailBean == null) {
            return
        }
        mArrayOfDatas.clear()
        // This only shows the button. Hiding it again happens in observerFunction after answering.
        if (!detailBean.isAnswer()) {
            // 未解答
            titleLayout.isVisibleRightButton(true)
        }
        if (detailBean.isAnswer()) {
            // 自己的答案
            val qaMy = QAUserInfoBean(
                LoginManager.getUserName(),
                LoginManager.getUserImageUrl(),
                null,
                detailBean.answered_at ?: "",
                false
            )
            mArrayOfDatas.add(qaMy)
            // 需要显示答案
            // type: 0 文字, 1 图片, 2 视频, 3 音频
            detailBean.answer_body?.let {
                if (it.isNotEmpty()) {
                    it.forEach {
                        // Text rows skip null or empty text. Image and video rows are added as the
                        // raw QAFileBean, while audio is wrapped. Items without a file and unknown
                        // types are dropped.
                        when (it.type) {
                            0 -> {
                                if (!it.text.isNullOrEmpty()) {
                                    mArrayOfDatas += EditTextBean(it.text)
                                }
                            }
                            1 -> {
                                it.file?.let { file ->
                                    mArrayOfDatas += it
                                }
                            }
                            3 -> {
                                it.file?.let { file ->
                                    val bean = AudioFileBean(
                                        null,
                                        ((file.attribute?.duration ?: "0").toDoubleOrNull()
                                            ?: 0.0) * 1000,
                                        file.fileUrl,
                                        false,
                                        false,
                                        handlePlayVoice = { handleClickPlayVoice(it) }
                                    )
                                    mArrayOfDatas += bean
                                }
                            }
                            2 -> {
                                it.file?.let { file ->
                                    mArrayOfDatas += it
                                }
                            }
                        }
                    }
                }
            }
        }

        if (detailBean.isAnswer()) {
            // The divider is added only when an answer section exists above the question.
            mArrayOfDatas += QALineBean(true)
        }
        detailBean.asked_by_user?.let {
            // The asker header carries the question text and a gray background.
            val leftBean =
                QAUserInfoBean(
                    it.user_nick_name,
                    it.image_file_addr ?: "",
                    detailBean.content,
                    detailBean.asked_at ?: "",
                    isQuestion = true,
                    mIsGrayBg = true
                )
            mArrayOfDatas += leftBean
        }
        detailBean.question_body?.let {
            if (it.isNotEmpty()) {

                it.forEach {
                    when (it.type) {
                        0 -> {
                            if (!it.text.isNullOrEmpty()) {
                                mArrayOfDatas += EditTextBean(it.text, true)
                            }
                        }
                        1 -> {
                            it.file?.let { file ->
                                it.mIsGrayBg = true
                                mArrayOfDatas += it
                            }
                        }
                        3 -> {
                            it.file?.let { file ->
                                val bean = AudioFileBean(
                                    null,
                                    ((file.attribute?.duration ?: "0").toDoubleOrNull()
                                        ?: 0.0) * 1000,
                                    file.fileUrl,
                                    false,
                                    true,
                                    false,
                                    { handleClickPlayVoice(it) },
                                    null
                                )
                                mArrayOfDatas += bean
                            }

                        }
                        2 -> {
                            it.file?.let { file ->
                                it.mIsGrayBg = true
                                mArrayOfDatas += it
                            }
                        }
                    }
                }

            }
        }
        // Pushes the rebuilt list to the adapter in one call.
        mAdapter.setData(mArrayOfDatas)
    }

    /**
     * Plays from the local cache when present; otherwise it downloads the file first.
     */
    private fun handleClickPlayVoice(bean: AudioFileBean) {
        Logger.d("点击了音频播放")
        // An item without a server URL does nothing.
        bean.serviceUrl?.let { serviceUrl ->
            val localFile = getLocalFileByServiceUrl(serviceUrl)
            if (localFile.exists()) {
                bean.localPath = localFile.absolutePath
                mPlayVoiceUtil.playOrStop(localFile.absolutePath)
            } else {
                showProgress()
                CResourceManager.startDownloadByVoiceUrl(serviceUrl, { voiceUrl ->
                    if (isFinishing || isDestroyed) {
                        return@startDownloadByVoiceUrl
                    }
                    this.hideProgress()
                    // Looks up the same md5-based path the download is expected to write, using
                    // the URL the callback returns.
                    val file = getLocalFileByServiceUrl(voiceUrl)
                    if (file.exists()) {
                        bean.localPath = file.absolutePath
                        mPlayVoiceUtil.playOrStop(file.absolutePath)
                    } else {
                        Logger.d("下载完成但是找不到文件")
                        toast("下载失败请重试")
                    }
                }, {
                    // The progress dialog is hidden on failure too, so it never stays on screen.
                    this.hideProgress()
                    Logger.d("下载失败了")
                    toast("下载失败请重试")
                }, {
                    // 不做处理
                })
            }
        }
    }


    private fun getLocalFileByServiceUrl(serviceUrl: String): File {
        // The same URL always maps to the same file, so later taps skip the download; "x" becomes
        // md5("x") + ".mp3".
        val fileMD5 = serviceUrl.md5()
        return FileUtils.getRecordVoiceFile("$fileMD5.mp3")
    }

    override fun layoutId(): Int = R.layout.activity_qa_detail


    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_answer_question_done" -> {
                // Reloads so the new answer shows up, and hides the answer button at once.
                loadData()
                titleLayout.isVisibleRightButton(false)
            }
        }
    }

    override fun onPause() {
        // Stops playback whenever the screen leaves the foreground.
        mPlayVoiceUtil.stopPlay()
        super.onPause()
    }
}
