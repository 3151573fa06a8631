/*
 * Collects a teacher's answer to one question as an ordered list of images, videos, voice
 * recordings and text, then uploads the media one file at a time and submits the whole list.
 * Content enters through the add tile's menu: picker and camera results are inserted directly,
 * while recorded audio and typed text arrive as notifications from other screens through the
 * observer keys registered before creation. The shared list mArrayOfImgData drives the adapter,
 * keeps the add tile as its last entry, and its size decides whether the submit button is enabled.
 * Submitting alternates uploadAllImg with the upload-success callback until no bean lacks a server
 * url, then sends the JSON and notifies listeners once the view model reports success.
 */
package com.dalvator.teacher.modules.tool.qa

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toJson
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.ImageCompressorUtil
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.DalvaTorApplication
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.course.edit.news.evaluation.PlayVoiceUtilNew
import com.dalvator.teacher.modules.tool.ToolsViewModel
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileBean
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileIntentBean
import com.dalvator.teacher.modules.tool.qa.bean.EditTextBean
import com.dalvator.teacher.modules.tool.qa.bean.QAAddFileBean
import com.dalvator.teacher.modules.tool.qa.bean.QALocalFileBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.ImageUtils
import com.dalvator.teacher.utils.VideoUtil
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_qa_answer.*
import org.koin.android.viewmodel.ext.android.getViewModel
import java.io.File

class QAAnswerActivity : BaseActivity(), ObserverFunction<Any> {

    companion object {
        /**
         * Intent extra key under which the caller passes the id of the question being answered; it
         * is read once in beforeOnCreate and sent with the submitted answer.
         */
        const val KEY_QA_ID = "key_qa_id"
    }

    override fun layoutId(): Int = R.layout.activity_qa_answer

    private val mUploadFileViewModel: UploadFileViewModel by lazy {
        getViewModel(UploadFileViewModel::class)
    }
    private val mViewModel: ToolsViewModel by lazy {
        getViewModel(ToolsViewModel::class)
    }
    private lateinit var mQAId: String
    /**
     * Mixed list of QAAddFileBean, QALocalFileBean, AudioFileBean and EditTextBean, handed to the
     * adapter; new items are inserted at size - 1, so the add tile stays last.
     */
    private val mArrayOfImgData: ArrayList<Any> = arrayListOf()

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mQAId = intent.getStringExtra(KEY_QA_ID)
        // Both keys must be registered before other screens post results, and they are removed
        // together in onDestroy; observerFunction dispatches on these same strings.
        ObservableManager.get().registerObserver("key_add_audio_file", this)
        ObservableManager.get().registerObserver("key_add_edit_text", this)
    }

    override fun initialize() {
        initViewModel()
        initView()
        initListener()
    }

    private fun initViewModel() {
        // Upload and submit failures both go to handleFailure, which hides the progress dialog and
        // so ends a submit chain part way; beans already uploaded keep their urls, so the next
        // submit resumes from the first pending one.
        observe(mUploadFileViewModel.mUploadFileFailure, ::handleFailure)
        observe(mUploadFileViewModel.mUploadFileSuccess, ::uploadImageFileSuccess)
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.mSubmitAnswerQuestion, ::submitAnswerQuestion)
    }

    private fun initListener() {
        titleLayout.setOnBackClickListener {
            finish()
        }
        titleLayout.setRightButtonListener(
            "解答"
        ) {
            // The progress dialog is shown before the first upload and stays up through every
            // upload round until a failure or the delayed close after success.
            TwoButtonDialog(
                this,
                "",
                "是否提交？提交后将不可修改",
                onOk = {
                    showProgress()
                    uploadAllImg()
                },
            )
        }

        // The player reports a file path when playback starts or stops; the matching bean's
        // isPlaying flag is flipped and the whole list redrawn so the item shows its state.
        // findLast means that if the same path was added twice, only the later entry is marked.
        mPlayVoiceUtil = PlayVoiceUtilNew(this, { path ->
            Logger.d("播放开始")
            val currentAudioData = mArrayOfImgData.findLast {
                it is AudioFileBean && it.localPath == path
            }
            if (currentAudioData != null && currentAudioData is AudioFileBean) {
                currentAudioData.isPlaying = true
            }
            mAdapter.notifyDataSetChanged()
        }, { path ->
            Logger.d("播放停止")
            val currentAudioData = mArrayOfImgData.findLast {
                it is AudioFileBean && it.localPath == path
            }
            if (currentAudioData != null && currentAudioData is AudioFileBean) {
                currentAudioData.isPlaying = false
            }
            mAdapter.notifyDataSetChanged()
        })
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter
        // Starts the list with only the add tile, so size is 1 and the submit button counts as
        // having no content.
        mArrayOfImgData.clear()
        mArrayOfImgData.add(
            QAAddFileBean(
                handleAddHomeworkImg = ::handleAddHomeworkImg,
            )
        )
        mAdapter.setData(mArrayOfImgData)
    }

    private val mAdapter: QAAdapter by lazy {
        QAAdapter(arrayListOf(), this)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
        hideProgress()
    }

    private var mCurrentUploadImageBean: Any? = null
    /**
     * Tracks which bean is waiting for its upload result; set by uploadAllImg and read here to
     * store the returned url.
     */
    private fun uploadImageFileSuccess(data: UploadFileResult?) {
        // A result fills the pending bean's url only when its localPath equals the bean's own
        // path; uploadAllImg is then called again to pick the next pending bean or submit.
        if (mCurrentUploadImageBean != null && mCurrentUploadImageBean is QALocalFileBean && data != null) {
            if ((mCurrentUploadImageBean as QALocalFileBean).path == data.localPath) {
                (mCurrentUploadImageBean as QALocalFileBean).mServiceUrl = data.file_url
            }
        }
        if (mCurrentUploadImageBean != null && mCurrentUploadImageBean is AudioFileBean && data != null) {
            if ((mCurrentUploadImageBean as AudioFileBean).localPath == data.localPath) {
                (mCurrentUploadImageBean as AudioFileBean).serviceUrl = data.file_url
            }
        }
        uploadAllImg()
    }

    /**
     * 逐个上传未上传的文件，全部上传后提交解答
     */
    fun uploadAllImg() {
        // When getNoUploadedImg returns null every QALocalFileBean and AudioFileBean has a
        // non-empty url, which is what the non-null assertions below rely on.
        mCurrentUploadImageBean = getNoUploadedImg()
        if (mCurrentUploadImageBean == null) {
            // Entries keep list order: media become a tmp_url map and text a text map; the add
            // tile adds nothing. For example, image, text, audio gives three maps in that order.
            val jsonArray = arrayListOf<Map<String, Any>>()
            mArrayOfImgData.forEach {
                if (it is QALocalFileBean) {
                    jsonArray.add(mapOf("tmp_url" to it.mServiceUrl!!))
                }
                if (it is AudioFileBean) {
                    jsonArray.add(mapOf("tmp_url" to it.serviceUrl!!))
                }
                if (it is EditTextBean) {
                    jsonArray.add(mapOf("text" to it.text))
                }
            }
            mViewModel.answerQuestion(mQAId, jsonArray.toJson())
        } else {
            if (mCurrentUploadImageBean is QALocalFileBean) {
                val uploadLocalImg = mCurrentUploadImageBean as QALocalFileBean
                // Videos and images take different upload calls; images are sent uncompressed here
                // because onSelectImg already tried to compress them.
                if (uploadLocalImg.isVideoFile) {
                    mUploadFileViewModel.uploadVideoFile(uploadLocalImg.path)
                } else {
                    mUploadFileViewModel.uploadImageFile(
                        File(uploadLocalImg.path), 4, isCompress = false
                    )
                }
            }

            if (mCurrentUploadImageBean is AudioFileBean) {
                val uploadAudioFile = mCurrentUploadImageBean as AudioFileBean
                // Voice files are uploaded with their recorded duration alongside the file.
                mUploadFileViewModel.uploadVoiceFile(
                    File(uploadAudioFile.localPath),
                    uploadAudioFile.durationTime
                )
            }
        }
    }

    /**
     * Notifies key_answer_question_done to any registered observers, then closes the screen after
     * a 500 ms delay on the main thread, hiding the progress dialog and showing a success toast
     * first.
     */
    private fun submitAnswerQuestion(success: Boolean?) {
        ObservableManager.get().notify("key_answer_question_done", 0)
        Handler(Looper.getMainLooper()).postDelayed({
            hideProgress()
            toast("提交成功")
            finish()
        }, 500)
    }

    /**
     * Returns the first media bean in list order with a null or empty url; text beans and the add
     * tile are never returned, so a text-only answer submits without any upload.
     */
    private fun getNoUploadedImg(): Any? {
        mArrayOfImgData.forEach {
            if (it is QALocalFileBean) {
                if (it.mServiceUrl.isNullOrEmpty()) {
                    return it
                }
            }
            if (it is AudioFileBean) {
                if (it.serviceUrl.isNullOrEmpty()) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Menu opened from the add tile; audio and text screens report back through the observer keys,
     * while the three picker entries end in onSelectImg or the video handler.
     */
    private fun handleAddHomeworkImg() {
        MyMenuDialog.newInstance()
            .setTitle("更多操作")
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    title = "录一条语音",
                    action = {
                        Navigator.showAudioRecordActivity(this, 1)
                    },
                    textColor = R.color.blue_3a78e6
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    title = "写一段文字",
                    action = {
                        Navigator.showEditTextActivity(this, 1)
                    },
                    textColor = R.color.blue_3a78e6
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    title = "选择图片",
                    action = {
                        showSelectImagePanel()
                    },
                    textColor = R.color.blue_3a78e6
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    title = "拍照",
                    action = {
                        takePicPanel()
                    },
                    textColor = R.color.blue_3a78e6
                )
            )
            .addMenuItem(
                MyMenuDialog.MenuItem(
                    title = "选择视频",
                    action = {
                        showSelectVideoPanel()
                    },
                    textColor = R.color.blue_3a78e6
                )
            )
            .show(this)
    }

    /**
     * 开始拍照
     */
    private fun takePicPanel() {
        Album.camera(this)
            .image()
            .onResult {
                // A null path from the camera is ignored; otherwise the photo goes through the
                // same checks as a picked image.
                onCameraImageAction(it)
            }
            .start()
    }

    /**
     * 拍照得到图片路径后处理
     */
    private fun onCameraImageAction(imgFilePath: String?) {
        imgFilePath?.let {
            onSelectImg(imgFilePath)
        }
    }

    /**
     * 弹出相册选择图片的界面
     */
    private fun showSelectImagePanel() {
        Album.image(this)
            .singleChoice()
            .columnCount(4)
            .camera(true)
            .widget(
                Widget.newLightBuilder(this)
                    .title(getString(R.string.item_pick_album))
                    .statusBarColor(Color.WHITE)
                    .toolBarColor(Color.WHITE)
                    .build()
            )
            .onResult(Action<ArrayList<AlbumFile>> {
                // Single choice mode, so only the first selected file is used; an empty result
                // adds nothing.
                if (it.isNotEmpty()) {
                    val imgPath = it[0].path
                    onSelectImg(imgPath)
                }
            })
            .start()
    }

    /**
     * 选择到图片后的处理
     */
    private fun onSelectImg(filePath: String?) {
        // A missing or nonexistent file adds nothing and only shows a toast; the button state is
        // still refreshed.
        if (filePath.isNullOrEmpty() || !File(filePath).exists()) {
            Logger.d("老师布置作业选择的图片不存在")
            toast("你选择的图片有误请重新选择")
            //检测是否可点击提交按钮
            checkRightButtonEnable()
            return
        }

        // Falls back to the original path when the compressed file does not exist, so a failed
        // compression still lets the image be added.
        var compressFilePath: String = filePath
        val compressFile = File(
            ImageCompressorUtil.lowCompress(
                filePath,
                DalvaTorApplication.getInstance()
            )
        )
        if (compressFile.exists()) {
            compressFilePath = compressFile.absolutePath
        }

        val size = ImageUtils.getLocalImgSize(compressFilePath)

        // Only images with positive width and height are added; the size is stored on the bean for
        // the adapter.
        if (size != null && size.width > 0 && size.height > 0) {
            // Insert before the add tile; with an empty list nothing is inserted.
            if (mArrayOfImgData.isNotEmpty()) {
                mArrayOfImgData.add(
                    mArrayOfImgData.size - 1, QALocalFileBean(
                        isLocalFile = true,
                        path = compressFilePath,
                        imgSize = size,
                        isVideoFile = false,
                        handleDeleteFile = ::handleDeleteHomeworkImg
                    )
                )
            }
            mAdapter.notifyDataSetChanged()
        } else {
            Logger.d("老师布置作业选择的图片size有误")
            toast("你选择的图片有误请重新选择")
        }
        //检测是否可点击提交按钮
        checkRightButtonEnable()
    }

    /**
     * 删除当前作业
     */
    fun handleDeleteHomeworkImg(currentBean: QALocalFileBean) {
        // Removes by equality through contains and remove, then redraws and rechecks whether any
        // content remains.
        if (mArrayOfImgData.contains(currentBean)) {
            mArrayOfImgData.remove(currentBean)
        }
        mAdapter.notifyDataSetChanged()
        //检测是否可点击提交按钮
        checkRightButtonEnable()
    }

    /**
     * 检测提交按钮是否可点击
     */
    private fun checkRightButtonEnable() {
        // Enabled only when at least one content item sits beside the add tile: size 1 (tile only)
        // disables, size 2 or more enables.
        titleLayout.setRightButtonEnable(mArrayOfImgData.size > 1)
    }

    private fun showSelectVideoPanel() {
        Album.video(this)
            .singleChoice()
            .columnCount(4)
            .camera(true)
            .widget(
                Widget.newLightBuilder(this)
                    .title(getString(R.string.item_pick_album))
                    .statusBarColor(Color.WHITE)
                    .toolBarColor(Color.WHITE)
                    .build()
            )
            .onResult(Action<ArrayList<AlbumFile>> {
                if (it.isNotEmpty()) {
                    val albumFile = it[0]
                    // A null duration becomes 0 and is rejected below.
                    val time = VideoUtil.getVideoDuration(albumFile.path) ?: 0
                    Logger.d("视频大小为：${time / 1000}")
                    // Integer division drops the remainder: 60900 gives 60 and passes, 61000 gives
                    // 61 and shows the dialog, anything under 1000 gives 0 and is rejected with a
                    // toast.
                    if (time / 1000 > 60) {
                        SingleButtonDialog(this, "", "视频时长不能大于一分钟", "知道了")
                        return@Action
                    } else if (time / 1000 <= 0) {
                        toast("视频时长有误请重新选择")
                        return@Action
                    }

                    val size = VideoUtil.getVideoSize(albumFile.path)
                    Logger.d("视频大小 width=${size.width} height=${size.height}")

                    // Video beans carry a play handler as well as delete, and are uploaded by
                    // uploadVideoFile because isVideoFile is true.
                    if (mArrayOfImgData.isNotEmpty()) {
                        mArrayOfImgData.add(
                            mArrayOfImgData.size - 1, QALocalFileBean(
                                isLocalFile = true,
                                path = albumFile.path,
                                imgSize = size,
                                isVideoFile = true,
                                handleDeleteFile = ::handleDeleteHomeworkImg,
                                handlePlayVideo = ::handleVideoPlay
                            )
                        )
                    }
                    mAdapter.notifyDataSetChanged()
                    //检测是否可点击提交按钮
                    checkRightButtonEnable()
                }
            })
            .start()
    }

    /**
     * 视频播放
     */
    fun handleVideoPlay(currentBean: QALocalFileBean) {
        // Only video beans open the local player; image beans passed here do nothing.
        if (currentBean.isVideoFile) {
            Navigator.showLocalVideoPlayerActivity(
                this,
                currentBean.path,
                isShowSaveToLocal = false
            )
        }
    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_add_audio_file" -> {
                // Audio results come as a list; only AudioFileIntentBean items become beans, each
                // without a server url so the submit chain will upload it.
                if (data is ArrayList<*>) {
                    data.forEach {
                        if (it is AudioFileIntentBean) {
                            val audioFileBean = AudioFileBean(
                                localPath = it.localPath,
                                durationTime = it.durationTime,
                                serviceUrl = null,
                                isPlaying = false,
                                canDelete = true,
                                handlePlayVoice = ::handlePlayAudio,
                                handleDeleteAudio = ::handleDeleteItem
                            )
                            mArrayOfImgData.add(mArrayOfImgData.size - 1, audioFileBean)
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                    //检测是否可点击提交按钮
                    checkRightButtonEnable()
                }
            }
            "key_add_edit_text" -> {
                if (data is String) {
                    // Each text bean gets its own delete callback that removes it from the list
                    // and rechecks the button.
                    mArrayOfImgData.add(mArrayOfImgData.size - 1, EditTextBean(data, canDelete = true) {
                        if (mArrayOfImgData.contains(it)) {
                            mArrayOfImgData.remove(it)
                        }
                        mAdapter.notifyDataSetChanged()
                        //检测是否可点击提交按钮
                        checkRightButtonEnable()
                    })
                    mAdapter.notifyDataSetChanged()
                    //检测是否可点击提交按钮
                    checkRightButtonEnable()
                }
            }
        }
    }

    private lateinit var mPlayVoiceUtil: PlayVoiceUtilNew

    /**
     * 播放音频
     */
    private fun handlePlayAudio(audioFileBean: AudioFileBean) {
        // Plays only when the local file still exists; playOrStop toggles, so tapping a playing
        // item stops it.
        if (!audioFileBean.localPath.isNullOrEmpty() && File(audioFileBean.localPath).exists()) {
            mPlayVoiceUtil.playOrStop(audioFileBean.localPath!!)
        }
    }

    /**
     * 删除Item
     */
    private fun handleDeleteItem(audioFileBean: AudioFileBean) {
        // Stops playback first if this file is the one playing, so a removed item is not left
        // playing; an unknown path is passed as an empty string.
        mPlayVoiceUtil.stopPlayIfPlayingCurrentFile(audioFileBean.localPath ?: "")
        if (mArrayOfImgData.contains(audioFileBean)) {
            mArrayOfImgData.remove(audioFileBean)
        }
        mAdapter.notifyDataSetChanged()
        //检测是否可点击提交按钮
        checkRightButtonEnable()
    }

    override fun onPause() {
        // Stops any playback when the screen leaves the foreground.
        mPlayVoiceUtil.stopPlay()
        super.onPause()
    }

    override fun onDestroy() {
        // Unregisters from both observer keys so notifications no longer reach this finished
        // activity.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

}
