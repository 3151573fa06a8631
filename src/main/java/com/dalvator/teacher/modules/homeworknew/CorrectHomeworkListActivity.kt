/*
 * Lets a teacher correct one student's homework. It shows the student's photos and any audio,
 * text, pictures or videos the teacher adds, then uploads them and submits the result.
 * mArrayOfAdapterData is the same list the adapter draws, so every change is followed by
 * notifyDataSetChanged. On 完成, uploadAllImg starts one upload at a time and records the item in
 * mCurrentUploadImgBean. uploadImageFileSuccess marks that item done and calls uploadAllImg again,
 * until nothing is pending and the JSON payload goes to correctHomework. Edited images, text and
 * audio from other screens arrive through ObservableManager keys handled in observerFunction.
 */
package com.dalvator.teacher.modules.homeworknew

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.MyMenuDialog
import com.dalvator.common.dialog.SingleButtonDialog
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
import com.dalvator.teacher.modules.homeworknew.bean.AllStudentImgBean
import com.dalvator.teacher.modules.homeworknew.bean.SHomeworkImgIntentBean
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileBean
import com.dalvator.teacher.modules.tool.qa.bean.AudioFileIntentBean
import com.dalvator.teacher.modules.tool.qa.bean.EditTextBean
import com.dalvator.teacher.modules.tool.qa.bean.QALocalFileBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.ImageUtils
import com.dalvator.teacher.utils.VideoUtil
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import kotlinx.android.synthetic.main.activity_correct_homework.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File

/**
 * 老师新版批改作业界面
 */
class CorrectHomeworkListActivity : BaseActivity(), ObserverFunction<Any> {

    /**
     * Keys for the intent extras read in beforeOnCreate.
     */
    companion object {
        const val ALL_IMG_URL = "all_img_url"
        const val KEY_HOMEWORK_ID = "Key_homework_id"
        const val KEY_USER_ID = "key_user_id"
    }

    private val mUploadFileViewModel by viewModel<UploadFileViewModel>()
    private val mViewModel by viewModel<HomeworkViewModel>()

    /**
     * Student homework images passed in by intent. observerFunction and uploadImageFileSuccess
     * change their mEditLocalUrl, isUploaded and serviceUrl in place, and uploadAllImg later reads
     * those values to build the payload.
     */
    private lateinit var mArrayOfStudentImgBean: ArrayList<SHomeworkImgIntentBean>
    private lateinit var mHomeworkId: String
    private lateinit var mUserId: String
    /**
     * Index 0 is always the AllStudentImgBean added in setData. Everything after it is appended by
     * the user and can be removed through the delete callbacks.
     */
    private var mArrayOfAdapterData = arrayListOf<Any>()  //列表数据：学生作业图片及添加的音频、图片、视频、文字

    /**
     * Set by uploadAllImg before each upload and read by uploadImageFileSuccess to know which bean
     * receives the returned URL. The next upload starts only from the success callback, so only
     * one item is ever in flight.
     */
    private var mCurrentUploadImgBean: Any? = null  //记录当前正在上传的数据源

    /**
     * Built lazily around the same list instance, so adding to or removing from
     * mArrayOfAdapterData is what the adapter shows.
     */
    private val mAdapter by lazy {
        AssignsHomeworkAdapter(mArrayOfAdapterData, this)
    }

    // 音频控制器
    private lateinit var mPlayVoiceUtil: PlayVoiceUtilNew

    /**
     * Observers are registered before the screen is built and removed in onDestroy. All three
     * intent extras must be present because they are stored in non-null lateinit fields.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ObservableManager.get().registerObserver("key_on_done_edit_img", this)
        ObservableManager.get().registerObserver("key_add_audio_file", this)
        ObservableManager.get().registerObserver("key_add_edit_text", this)

        mArrayOfStudentImgBean = intent.getParcelableArrayListExtra(ALL_IMG_URL)
        mHomeworkId = intent.getStringExtra(KEY_HOMEWORK_ID)
        mUserId = intent.getStringExtra(KEY_USER_ID)
    }

    /**
     * View model observers are attached first, so upload and submit results are handled before the
     * user can tap 完成.
     */
    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
        setData()
    }

    private fun initViewModel() {
        // Upload failures and submit failures both go to handleFailure, which hides the progress
        // shown when 完成 was tapped.
        observe(mUploadFileViewModel.mUploadFileFailure, ::handleFailure)
        observe(mUploadFileViewModel.mUploadFileSuccess, ::uploadImageFileSuccess)   //上传图片成功

        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.mCorrectHomeworkSuccess, ::handleCorrectHomeworkSuccess)
    }

    private fun initView() {
        // Pull-to-refresh and load-more are turned off; the list changes only through local edits.
        refreshView.setPullRefreshEnable(false)
        refreshView.setPullLoadEnable(false)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        //去掉尾部
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter

    }

    /**
     * Wraps the whole student image list in one AllStudentImgBean row, with callbacks that open
     * the image editor or the add menu.
     */
    private fun setData() {
        //拍照的第一张图
        mArrayOfAdapterData.add(AllStudentImgBean(mArrayOfStudentImgBean,
                {
                    //跳转至图片编辑界面
                    Navigator.showImageEditPageActivity(this, mArrayOfStudentImgBean, mHomeworkId, mUserId)
                },
                {
                    //添加作业学生图片
                    handleAddHomeworkImg()
                }))

        mAdapter.notifyDataSetChanged()
    }

    private fun initListener() {
        titleLayout.setOnBackClickListener { finish() }
        // Shows progress and starts the upload chain. The progress is hidden only on final success
        // or on any failure.
        titleLayout.setRightButtonListener("完成"){
            showProgress()
            uploadAllImg()  //去上传
        }

        //音频播放开始和停止的回调处理
        mPlayVoiceUtil = PlayVoiceUtilNew(this, {
            //播放开始
            path ->
            Logger.d("播放开始")
            // Playback-start callback. It finds the AudioFileBean whose localPath equals the
            // played path, marks it playing and redraws. If two beans share a path, the later one
            // in the list wins, because forEach keeps overwriting bean.
            var bean: AudioFileBean? = null
            mArrayOfAdapterData.forEach {
                if(it is AudioFileBean) {
                    if(it.localPath == path){
                        bean = it
                    }
                }
            }
            bean?.isPlaying = true
            mAdapter.notifyDataSetChanged()
        }, {
            //播放停止
            path ->
            Logger.d("播放停止")
            // Mirror of the start callback that clears isPlaying. An unknown path leaves bean
            // null, so only the redraw happens.
            var bean: AudioFileBean? = null
            mArrayOfAdapterData.forEach {
                if(it is AudioFileBean){
                    if(it.localPath == path){
                        bean = it
                    }
                }
            }
            bean?.isPlaying = false
            mAdapter.notifyDataSetChanged()
        })
    }

    /**
     * Add menu. Audio and text items do not come back through this dialog; this activity only adds
     * them in observerFunction, under key_add_audio_file and key_add_edit_text.
     */
    private fun handleAddHomeworkImg() {
        MyMenuDialog.newInstance()
            .setTitle("更多操作")
            .addMenuItem(MyMenuDialog.MenuItem("录一条语音", {
                Navigator.showAudioRecordActivity(this, 2)
            }, textColor = R.color.blue_3a78e6))
            .addMenuItem(MyMenuDialog.MenuItem("写一段文字", {
                Navigator.showEditTextActivity(this, 2)
            }, textColor = R.color.blue_3a78e6))
            .addMenuItem(MyMenuDialog.MenuItem("图片(拍照/相册)", {
                showSelectImagePanel()
            }, textColor = R.color.blue_3a78e6))
            .addMenuItem(MyMenuDialog.MenuItem("视频", {
                //跳转至视频选择
                showSelectVideoPanel()
            }, textColor = R.color.blue_3a78e6))
            .show(this)
    }


    /**
     * Single choice, so only the first AlbumFile of the result is used. An empty result does
     * nothing.
     */
    private fun showSelectImagePanel() {
        Album.image(this) // 选择图片
            .singleChoice()
            .columnCount(4) // 每列多少个
            .camera(true) // 显示相机
            .widget(
                Widget.newLightBuilder(this)
                    .title(getString(R.string.item_pick_album)) // 标题
                    .statusBarColor(Color.WHITE) // 状态栏颜色
                    .toolBarColor(Color.WHITE) // Toolbar 颜色
                    .build()
            )
            .onResult(Action<ArrayList<AlbumFile>> {
                //选择了照片
                if (it.isNotEmpty()) {
                    val albumFile = it[0]
                    val filePath = albumFile.path
                    onSelectImg(filePath)
                }
            })
            .start()
    }

    /**
     * Rejects a null, empty or missing path. It then prefers the compressed copy and falls back to
     * the original path when that copy does not exist. The image must also report a positive width
     * and height before it is listed.
     */
    private fun onSelectImg(filePath: String?) {
        if (filePath.isNullOrEmpty() || !File(filePath).exists()) {
            Logger.d("老师布置作业选择的图片不存在")
            toast("你选择的图片有误请重新选择")
            return
        }
        var imgFile = File(ImageCompressorUtil.lowCompress(filePath, DalvaTorApplication.getInstance()))
        var file: String = if (imgFile.exists()) imgFile.absolutePath else filePath
        val imgSize = ImageUtils.getLocalImgSize(file)
        if (imgSize == null || imgSize.width <= 0 || imgSize.height <= 0) {
            Logger.d("老师布置作业选择的图片size有误")
            toast("你选择的图片有误请重新选择")
            return
        }

        //添加到显示列表
        mArrayOfAdapterData.add(HomeworkImgBean(true, file, imgSize, null, false, null, ::handleDeleteFile))
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 显示选择视频面板
     */
    private fun showSelectVideoPanel() {
        Album.video(this) // 选择视频。
            .singleChoice()
            .columnCount(4) // 每列多少个
            .camera(true) // 显示相机
            .widget(
                Widget.newLightBuilder(this)
                    .title(getString(R.string.item_pick_album)) // 标题
                    .statusBarColor(Color.WHITE) // 状态栏颜色
                    .toolBarColor(Color.WHITE) // Toolbar 颜色
                    .build()
            )
            .onResult(Action<ArrayList<AlbumFile>> {
                if (it.isNotEmpty()) {
                    val file = it[0]
                    //判断视频的有效性，时长不能大于1分钟
                    val videoDuration = VideoUtil.getVideoDuration(file.path)
                    // A null duration becomes 0, and the integer division truncates. For example,
                    // 60999 gives 60 and is accepted, 61000 gives 61 and is rejected, and 999
                    // gives 0 and is rejected as invalid.
                    val duration = (videoDuration ?: 0) / 1000
                    Logger.d("视频时长为：" + duration)
                    if (duration > 60) {
                        SingleButtonDialog(this, "", "视频时长不能大于一分钟", "知道了")
                    } else if (duration <= 0) {
                        toast("视频时长有误请重新选择")
                    } else {
                        val videoSize = VideoUtil.getVideoSize(file.path)
                        Logger.d("视频大小 width=" + videoSize.width + " height=" + videoSize.height)
                        // Added like an image but with isVideoFile true and the play callback
                        // attached, so uploadAllImg sends it through uploadVideoFile.
                        mArrayOfAdapterData.add(HomeworkImgBean(true, file.path, videoSize,
                                null, true, null, ::handleDeleteFile, ::handleVideoPlay))
                        mAdapter.notifyDataSetChanged()
                    }
                }
            })
            .start()
    }

    //播放本地视频
    internal fun handleVideoPlay(bean: HomeworkImgBean) {
        // Only video beans open the player; for image beans the call does nothing.
        if (bean.isVideoFile) {
            Navigator.showLocalVideoPlayerActivity(this,  bean.path)
        }
    }

    /**
     * Removal uses the bean's equality. The adapter is redrawn even when the bean was not in the
     * list.
     */
    internal fun handleDeleteFile(bean: HomeworkImgBean) {
        if (mArrayOfAdapterData.contains(bean))
            mArrayOfAdapterData.remove(bean)
        mAdapter.notifyDataSetChanged()
    }


    /**
     * 1.学生作业图片
     * 2.添加的音频文件
     * 3.添加的图片、视频
     * 4.添加的文字
     */
    private fun uploadAllImg(){
        // Upload order is student images first, then added items in list order. Each call either
        // starts one upload or, once nothing is pending, submits.
        mCurrentUploadImgBean = getNoUploadedImg()

        //没有要上传的文件了
        if (mCurrentUploadImgBean == null) {
            // Builds the payload. Each student image becomes tmp_url when uploaded with a URL,
            // else file_id. Added items follow in list order. Example: student images A (edited,
            // uploaded) and B (unedited), then one audio and one text, give [{tmp_url:A},
            // {file_id:B}, {tmp_url:audio}, {text:...}].
            var arrayOfCorrectHomeworkBean = arrayListOf<Any>()
            mArrayOfStudentImgBean.forEach {
                var map = if(it.isUploaded && !it.serviceUrl.isNullOrEmpty()) mapOf("tmp_url" to it.serviceUrl!!) else mapOf("file_id" to it.fileId)
                arrayOfCorrectHomeworkBean.add(map)
            }

            mArrayOfAdapterData.forEach {
                when(it){
                    is HomeworkImgBean -> {
                        // The non-null assertion depends on getNoUploadedImg having found no
                        // HomeworkImgBean or AudioFileBean with an empty serviceUrl. The
                        // AllStudentImgBean row matches no branch and adds nothing.
                        arrayOfCorrectHomeworkBean.add(mapOf("tmp_url" to it.serviceUrl!!))
                    }
                    is AudioFileBean -> {
                        arrayOfCorrectHomeworkBean.add(mapOf("tmp_url" to it.serviceUrl!!))
                    }
                    is EditTextBean -> {
                        arrayOfCorrectHomeworkBean.add(mapOf("text" to it.text))
                    }
                }
            }
            var correctHomeworksString = arrayOfCorrectHomeworkBean.toJson()
            mViewModel.correctHomework(correctHomeworksString,mHomeworkId,mUserId)
        } else {
            // Dispatches on the recorded bean's type. Each branch's completion lands in
            // uploadImageFileSuccess or handleFailure.
            when(mCurrentUploadImgBean){
                is SHomeworkImgIntentBean ->{
                    // Uploads the edited local copy, not the original image.
                    mUploadFileViewModel.uploadImageFile(File((mCurrentUploadImgBean as SHomeworkImgIntentBean).mEditLocalUrl), 1)  //上传编辑后的图片
                }
                is HomeworkImgBean ->{
                    if((mCurrentUploadImgBean as HomeworkImgBean).isVideoFile){
                        mUploadFileViewModel.uploadVideoFile((mCurrentUploadImgBean as HomeworkImgBean).path)
                    } else {
                        mUploadFileViewModel.uploadImageFile(File((mCurrentUploadImgBean as HomeworkImgBean).path), 4)  //上传添加的图片
                    }
                }
                is AudioFileBean -> {
                    mUploadFileViewModel.uploadVoiceFile(File((mCurrentUploadImgBean as AudioFileBean).localPath),(mCurrentUploadImgBean as AudioFileBean).durationTime)
                }
            }

        }
    }

    /**
     * 获取到需要上传的数据
     */
    private fun getNoUploadedImg(): Any? {
        // A student image counts as pending only if it was edited and that edit is not yet
        // uploaded. Unedited images are never uploaded and are later referenced by file_id.
        mArrayOfStudentImgBean.forEach {
            if (!it.mEditLocalUrl.isNullOrEmpty() && !it.isUploaded) {
                return it
            }
        }

        mArrayOfAdapterData.forEach {
            when(it){
                is HomeworkImgBean -> {
                    if(it.serviceUrl.isNullOrEmpty()){
                        return it
                    }
                }

                is QALocalFileBean -> {
                    if(it.mServiceUrl.isNullOrEmpty()){
                        return it
                    }
                }

                is AudioFileBean -> {
                    if(it.serviceUrl.isNullOrEmpty()){
                        return it
                    }
                }
            }
        }
        return null
    }


    /**
     * Besides the base handling, this hides progress so 完成 can be tapped again. A retry skips
     * items already marked or given a serviceUrl, because that state stays on the beans.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * On success, deletes the edited local image files and broadcasts key_correct_homework. It
     * then closes the screen 100 ms later through the main looper.
     */
    private fun handleCorrectHomeworkSuccess(isSuccess: Boolean?) {
        hideProgress()
        toast("批改成功")

        //删除图片
        mArrayOfStudentImgBean.forEach {
            if(it is SHomeworkImgIntentBean){
                if (!it.mEditLocalUrl.isNullOrEmpty() && File(it.mEditLocalUrl).exists()) {
                    File(it.mEditLocalUrl).delete()
                }
            }
        }

        ObservableManager.get().notify("key_correct_homework", true)

        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 100)
    }


    /**
     * Stamps the returned URL on whichever bean started this upload. If file_url is null, a
     * HomeworkImgBean or AudioFileBean stays pending and is uploaded again on the next pass. A
     * student image is instead marked uploaded and then sent by file_id, since its serviceUrl is
     * empty.
     */
    private fun uploadImageFileSuccess(fileResult: UploadFileResult?) {
        var homeworkImgBean: Any? = mCurrentUploadImgBean

        when (homeworkImgBean) {

            //作业学生图片
            is SHomeworkImgIntentBean -> {
                (homeworkImgBean as SHomeworkImgIntentBean).isUploaded = true
                (homeworkImgBean as SHomeworkImgIntentBean).serviceUrl = fileResult?.file_url
            }

            //添加的图片、视频
            is HomeworkImgBean -> {
                (homeworkImgBean as HomeworkImgBean).serviceUrl = fileResult?.file_url
            }

            //添加的音频文件
            is AudioFileBean -> {
                (homeworkImgBean as AudioFileBean).serviceUrl = fileResult?.file_url
            }
        }

        // Continues the chain; the chain ends when getNoUploadedImg returns null.
        uploadAllImg()  //去上传下一个
    }


    override fun layoutId(): Int = R.layout.activity_correct_homework


    /**
     * Unregisters from ObservableManager before the base teardown, so later notifications no
     * longer reach this activity.
     */
    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }


    /**
     * Receives results posted under the three registered keys. A data value of an unexpected type
     * is ignored for the text and audio keys.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_on_done_edit_img" -> {
                // Matches edited images to the intent beans by imgUrl, copies the new local path
                // and resets isUploaded. This makes a re-edited image upload again even if an
                // earlier edit was already sent.
                if (data is ArrayList<*>) {
                    data.forEach { item ->
                        if (item is SHomeworkImgIntentBean) {
                            mArrayOfStudentImgBean.forEach {
                                if(it.imgUrl == item.imgUrl) {
                                    it.mEditLocalUrl = item.mEditLocalUrl
                                    it.isUploaded = false
                                }
                            }
                        }
                    }

                }
                mAdapter.notifyDataSetChanged()
            }
            "key_add_edit_text" -> {
                if(data is String){
                    // Text items are never uploaded; uploadAllImg sends them inline under the
                    // "text" key.
                    mArrayOfAdapterData.add(EditTextBean(data,false,true,::handleDeleteTextItem))
                    mAdapter.notifyDataSetChanged()
                }
            }
            "key_add_audio_file" -> {
                if(data is ArrayList<*>){
                    data.forEach {
                        if(it is AudioFileIntentBean) {
                            // Built with a null serviceUrl so it is picked up as pending. Play and
                            // delete are wired to this activity's handlers.
                            val bean = AudioFileBean(it.localPath, it.durationTime, null, false, false, true, ::handlePlayAudio, ::handleDeleteAudioFileItem)
                            mArrayOfAdapterData.add(bean)
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    //播放音频文件
    private fun handlePlayAudio(bean: AudioFileBean) {
        // Only an existing local file is handed to the player. The visible playing state comes
        // from the start and stop callbacks set in initListener.
        if (!bean.localPath.isNullOrEmpty() && File(bean.localPath).exists()) {
            mPlayVoiceUtil.playOrStop(bean.localPath!!)
        }
    }

    //删除音频文件
    private fun handleDeleteAudioFileItem(bean: AudioFileBean) {
        //如果正在播放，停止播放
        mPlayVoiceUtil.stopPlayIfPlayingCurrentFile(bean.localPath ?: "")
        // Playback of this file is stopped before its row is removed, so the stop callback can
        // still find and clear the bean.
        if (mArrayOfAdapterData.contains(bean))
            mArrayOfAdapterData.remove(bean)
        mAdapter.notifyDataSetChanged()
    }

    //删除文字信息
    private fun handleDeleteTextItem(bean: EditTextBean) {
        if (mArrayOfAdapterData.contains(bean))
            mArrayOfAdapterData.remove(bean)
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Playback stops whenever the screen leaves the foreground.
     */
    override fun onPause() {
        mPlayVoiceUtil.stopPlay()
        super.onPause()
    }

}
