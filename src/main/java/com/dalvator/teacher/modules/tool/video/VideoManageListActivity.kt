/*
 * Shows a teacher's micro-course videos in one list: a local section built from video files on the
 * device and a cloud section built from the server, each capped at three rows with a link to the
 * full list. Every refresh goes through initData, which asks ToolsViewModel for server videos.
 * When that answer arrives, the local files are read again and the whole list is rebuilt, so both
 * sections update together. Row taps open the player, and a per-row menu edits, renames, saves,
 * deletes, uploads or shares a video. Uploads compress first and fall back to the original file,
 * and each server action ends by reloading the list through the same path.
 */
package com.dalvator.teacher.modules.tool.video

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toStringFloat
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.MINE_SHARE_MEDIA
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.DeviceInfoUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.ViewConfigFactory
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MicroCourseVideoBean
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.tool.ToolsViewModel
import com.dalvator.teacher.modules.tool.VideoListEmpty
import com.dalvator.teacher.modules.tool.VideoManagerTitleBean
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.VideoUtil
import com.yanzhenjie.album.Album
import kotlinx.android.synthetic.main.activity_tools_video_manager.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File
import java.util.Collections

/**
 * 1. 从服务器请求下数据
 * 2. 将数据列表展示到本地
 * 3. 响应列表内的事件
 */
class VideoManageListActivity : BaseActivity(), ObserverFunction<Any> {
    companion object {
        /**
         * KV key counting how many times the user has closed the description banner; initListener
         * hides the banner once the count reaches 3.
         */
        const val CLOSE_NUMBER = "close_number"
    }

    /**
     * Set by an item tap that opens a player, and cleared in onResume or when the tapped row has
     * nothing to play.
     */
    private var mIsClicked = false

    private lateinit var mRecycleViewDataAdapter: VideoManageListAdapter

    private val mUploadViewModel: UploadFileViewModel by viewModel()
    private val mToolsViewModel: ToolsViewModel by viewModel()

    /**
     * Page number passed to requestMicroCourseVideos. Nothing in this class changes it, so every
     * load asks for page 1 with a page size of 20.
     */
    private var mCurrentPage = 1
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Lets ARouter fill any route-annotated fields of this activity before it is created.
        ARouter.getInstance().inject(this)
    }

    override fun initialize() {
        super.initialize()
        // Any sender that posts "key_refresh_video_list" through ObservableManager reaches
        // observerFunction and triggers a reload. The registration is removed in onDestroy.
        ObservableManager.get().registerObserver("key_refresh_video_list", this)
        initViewModel()
        // initView must run before initListener, because initListener attaches callbacks to
        // mRecycleViewDataAdapter, a lateinit property that initView creates.
        initView()
        initData()
        initListener()
    }

    private fun initViewModel() {
        // The upload result arrives here asynchronously after uploadFileToService hands a file to
        // mUploadViewModel.
        observe(this, mUploadViewModel.mUploadMicroCourseVideoSuccess) {
            handleUploadSuccess(it)
        }
        //微课视频上传失败
        observe(this, mUploadViewModel.mUploadMicroCourseVideoFailure) {
            handleUploadMicroCourseVideoFailure(it)
        }
        // Failures of any ToolsViewModel request land here, so the progress shown by
        // loadServiceVideos, deleteFromService or renameServiceVideo is hidden on error as well.
        observe(this, mToolsViewModel.failure) {
            handleFailure(it)
        }
        //微课视频编辑成功 （重命名、删除）
        observe(this, mToolsViewModel.mEditMicroVideoSuccess) {
            // Covers both rename and delete of a server video, because both go through
            // editMicroCourseVideo.
            handleEditVideoNameSuccess(it)

        }
        //获取服务器微课视频列表成功
        observe(
            this,
            mToolsViewModel.mRequestMicroVideosSuccess
        ) {
            handleLoadServiceVideosSuccess(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reopens item taps after returning from the player, and reloads the list so files created
        // or changed by the player or editor screens appear.
        mIsClicked = false
        //获取服务器的数据
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        ObservableManager.get().removeObserver(this)
    }

    private fun initListener() {

        // Example: after the third close the stored count is 3, so the banner is hidden on every
        // later start.
        val closeNumber = KV.get(CLOSE_NUMBER, 0)
        if (closeNumber >= 3) {
            videoDescriptionLayout.beGone()
        }
        closeTipBtn.setNoDoubleClickCallback {
            // Reads the count again at click time so closes within this session also add to the
            // total.
            val closeNumber = KV.get(CLOSE_NUMBER, 0)
            KV.set(CLOSE_NUMBER, closeNumber + 1)
            videoDescriptionLayout.beGone()
        }
        videoDescriptionLayout.setNoDoubleClickCallback {
            Navigator.showVideoDescriptionActivity(this)
        }

        // Rows can be local File items, server MicroCourseVideoBean items, section titles or empty
        // placeholders, so the bean type decides the action.
        mRecycleViewDataAdapter.setOnItemClickListener { bean ->
            if (mIsClicked) return@setOnItemClickListener
            // When a player opens, the flag stays set until onResume clears it, so extra taps
            // while the player is opening cannot open a second player.
            mIsClicked = true
            //本地的文件     播放视频
            if (bean is File && bean.exists()) {
                Navigator.showLocalVideoPlayerActivity(this, bean.absolutePath)
            } else if (bean is MicroCourseVideoBean) {
                Navigator.showLocalVideoPlayerActivity(
                    this,
                    bean.file_url,
                    false,
                    bean.video_name,
                    bean.updated_at
                )
            } else {
                // Clears the guard when nothing was opened, such as a title, a placeholder or a
                // local file that no longer exists.
                mIsClicked = false
            }
        }
        mRecycleViewDataAdapter.setOnItemChildClickListener { _view, bean ->
            when (_view.id) {
                R.id.uploadYunIV -> {//上传云端
                    Logger.d("开始上传")
                    if (bean is File) {
                        // Only File rows carry this upload icon; any other bean type just shows a
                        // toast.
                        uploadFileToService(bean)
                    } else {
                        toast("文件不存在")
                    }
                }
                com.dalvator.wuyiteacher.R.id.moreMenuIV -> {//更多菜单
                    // Tells the dialog whether the row is a local file. The menu handlers below
                    // still check the bean type themselves before acting.
                    val localFile = bean is File
                    LocalVideoMoreOperationsDialog.getInstance(localFile)
                        .setOnMenuClicked { which ->
                            when (which) {
                                1 -> {//编辑
                                    // Editing applies only to local files that still exist; server
                                    // rows are ignored.
                                    if (bean is File && bean.exists()) {
                                        Navigator.showVideoEdit2Activity(
                                            this,
                                            bean.absolutePath,
                                            true,
                                            true
                                        )
                                    }
                                }
                                2 -> {//重命名
                                    if (localFile) {
                                        // localFile already proved that bean is a File, so the
                                        // cast matches the check.
                                        renameLocalFile(bean as File)
                                    } else if (bean is MicroCourseVideoBean) {
                                        renameServiceVideo(bean)
                                    }
                                }
                                3 -> {//保存到相册
                                    // FileUtils returns a null uri when saving fails, and that
                                    // result picks the toast.
                                    if (bean is File && bean.exists()) {
                                        val uri = FileUtils.saveVideoToGallery(
                                            this,
                                            bean,
                                            false,
                                            true
                                        )
                                        if (uri != null) {
                                            toast("保存成功")
                                        } else {
                                            toast("保存失败")
                                        }
                                    }
                                }
                                4 -> {//删除
                                    if (bean is File && bean.exists()) {
                                        // A local file is deleted at once. A server video is
                                        // deleted through the view model, and the list reloads
                                        // when mEditMicroVideoSuccess fires.
                                        deleteFromLocalFile(bean)
                                    } else if (bean is MicroCourseVideoBean) {
                                        deleteFromService(bean)
                                    }
                                }
                                5 -> {//上传
                                    if (bean is File) {
                                        uploadFileToService(bean)
                                    }
                                }
                                6 -> {
                                    //微信 分享
                                    if (bean is MicroCourseVideoBean) {
                                        // Sharing needs the bean's share_url, so options 6 to 8
                                        // act only on server videos.
                                        share(bean, MINE_SHARE_MEDIA.WEIXIN)
                                    }

                                }
                                7 -> {
                                    if (bean is MicroCourseVideoBean) {
                                        share(bean, MINE_SHARE_MEDIA.WEIXIN_CIRCLE)
                                    }
                                }
                                8 -> {
                                    //qq 分享
                                    if (bean is MicroCourseVideoBean) {
                                        share(bean, MINE_SHARE_MEDIA.QQ)
                                    }
                                }
                            }


                        }.showDialog(this)

                }

                R.id.arrow, com.dalvator.wuyiteacher.R.id.titleTextView -> {
                    // The title's isLocalVideo flag picks which full list opens: local when true,
                    // cloud when false.
                    if (bean is VideoManagerTitleBean) {
                        if (bean.isLocalVideo) {
                            //查看本地视频
                            Navigator.showAllVideoListActivity(this, true)
                        } else {
                            //查看线上视频
                            Navigator.showAllVideoListActivity(this, false)
                        }


                    }

                }

            }
        }
    }

    /**
     * Builds an H5 share card from the server video's share link, name and preview image, with
     * fixed promotional text, and passes it to ShareHelper for the chosen platform.
     */
    fun share(bean: MicroCourseVideoBean, platform: MINE_SHARE_MEDIA) {
        val url = bean.share_url
        val title = bean.video_name
        val content = "快来示例学堂听听我的微课吧"
        // The cover is null when the video has no preview image.
        val cover = bean.preview_image?.fileUrl
        ShareHelper.share(
            this,
            ShareInfo.newH5ShareInfo(url, title, cover, content),
            platform
        )
    }

    /**
     * 压缩后上传到服务器，压缩失败时上传原视频
     */
    fun uploadFileToService(file: File) {
        // The dialog cannot be cancelled, so the user cannot leave it while transcoding runs. Both
        // callbacks dismiss it before the upload starts.
        if (file.exists()) {
            //可以进行压缩
            val editLoadingDialog = ProgressLoadingDialog.Builder(this)
                .setCancelOutside(false)
                .setCancelable(false)
                .setMessage("正在压缩，请稍候...")
                .create()
            editLoadingDialog.show()
            VideoUtil.transcodeVideo(this, file, 960, object :
                VideoUtil.EditCallback {
                override fun onProgress(progress: Float) {
                    editLoadingDialog.setProgress(progress)
                }

                // If compression fails, the original file is uploaded instead, but only if it
                // still exists.
                override fun onFail(error: String) {
                    editLoadingDialog.dismiss()
                    Logger.d("${"压缩失败，上传原视频。"}")
                    if (file.exists()) {
                        showProgress()
                        mUploadViewModel.uploadMicroCourseVideo(
                            file,
                            file,
                            file.name,
                            "microCourse",
                            ""
                        )
                    } else {
                        toast("文件不存在")
                    }
                }

                // Uploads the compressed file under the original file's name. The original file is
                // also passed as the first argument.
                override fun onSuccess(editFile: File?) {
                    editLoadingDialog.dismiss()
                    toast("压缩成功正在上传")
                    if (editFile != null && editFile.exists()) {
                        showProgress()
                        mUploadViewModel.uploadMicroCourseVideo(
                            file,
                            editFile,
                            file.name,
                            "microCourse",
                            ""
                        )
                    } else {
                        toast("文件不存在")
                    }
                }
            })
        } else {
            toast("文件不存在")
        }
    }

    //之后对服务器的 微课视频重新请求
    private fun handleEditVideoNameSuccess(success: Boolean?) {
        hideProgress()
        // Any edit success reloads both sections. The Boolean value is not read.
        initData()
    }


    /**
     * Rebuilds the whole list. For example, 5 local files and 2 server videos give: local title
     * (more = true), 3 files, cloud title (more = false), 2 beans, which is 7 rows.
     */
    private fun handleLoadServiceVideosSuccess(data: Pair<Int, ArrayList<MicroCourseVideoBean>>?) {
        hideProgress()
        //设置顶部标题
        val fileList = mutableListOf<Any>()
        //本地列表
        val localFileList = loadLocalVideoData()
        // Only the video list from the pair is used; the Int part is ignored.
        val videoList = data?.second
        //可用内存
        val size = DeviceInfoUtils.getSdMemoryUnused()
        val hasMoreLocalFile = localFileList.size > 3
        // The free-space figure appears in the local title only when size is above 0 and at most
        // 2000; otherwise only the warning text is shown.
        if (size <= 0 || size > 2000) {
            fileList.add(
                VideoManagerTitleBean(
                    "本地视频",
                    hasMoreLocalFile,
                    "本地视频删除后不可恢复，请及时上传云端或保存到相册", true
                )
            )
        } else {
            fileList.add(
                VideoManagerTitleBean(
                    "本地视频",
                    hasMoreLocalFile,
                    "剩余容量：${size.toFloat().toStringFloat(1)}GB(本地视频删除后不可恢复，请及时上传云端或保存到相册)",
                    true
                )
            )
        }
        //只添加前三条；
        if (localFileList.isNotEmpty()) {
            localFileList.forEachIndexed { index, file ->
                if (index < 3) {
                    fileList.add(file)
                }
            }
        } else {
            fileList.add(VideoListEmpty(R.drawable.icon_local_no_video, "暂无本地视频"))
        }
        // A null list and an empty list are handled the same way: a cloud title with no more-link,
        // followed by an empty placeholder.
        if (videoList == null || videoList.isEmpty()) {
            //没有请求到
            fileList.add(
                VideoManagerTitleBean(
                    "云端视频",
                    false,
                    null, false
                )
            )
            fileList.add(
                VideoListEmpty(
                    R.drawable.icon_service_no_video,
                    "暂无云端视频"
                )
            )
        } else {
            // This is true when the server returned more than three videos, the
            // same rule as hasMoreLocalFile.
            val hasMoreServiceFile = videoList.size > 3
            fileList.add(VideoManagerTitleBean("云端视频", hasMoreServiceFile, null, false))
            videoList.forEachIndexed { index, courseReviewsVideo ->
                if (index < 3) {
                    fileList.add(courseReviewsVideo)
                }
            }
        }
        // Replaces everything the adapter held before, so each call shows a fresh snapshot.
        mRecycleViewDataAdapter.setData(fileList)

    }

    //视频上传成功，删除本地文件并刷新列表
    private fun handleUploadSuccess(file: File?) {
        toast("上传成功")
        Logger.d("上传到服务器成功了")
        hideProgress()
        // Deletes whatever File the success value carries, and only if it still exists on disk,
        // then reloads the list.
        if (file != null && file.exists()) {
            file.delete()
        }
        initData()
    }

    private fun handleUploadMicroCourseVideoFailure(failure: Failure) {
        hideProgress()
        // Both failure paths hide the progress started before the request, then pass the failure
        // to the base class handler.
        handleRequestFailure(failure)
    }

    override fun handleFailure(failure: Failure) {
        hideProgress()
        handleRequestFailure(failure)
    }

    private fun initData() {
        // The local list is rebuilt only inside handleLoadServiceVideosSuccess, so local changes
        // appear only after the server request succeeds.
        loadServiceVideos()//把本地视频也加入 显示
    }

    /**
     * Renames a local video in place, keeping its folder. The typed text replaces the whole file
     * name, extension included.
     */
    fun renameLocalFile(file: File) {
        if (file.exists()) {
            MyEditDialog(this)
                .setTitle("修改视频名称")
                .setHint("请输入视频名称")
                .setDefaultContentText(file.name)
                .setEditFinishListener {
                    val name = file.name
                    if (name == it) return@setEditFinishListener
                    var absolutePath = file.absolutePath
                    // Example: for /videos/a.mp4 with input b.mp4, this cuts the 5 characters of
                    // "a.mp4" and gives /videos/b.mp4.
                    absolutePath = if (absolutePath.endsWith(name)) {
                        absolutePath.substring(0, absolutePath.length - name.length) + it
                    } else {
                        absolutePath
                    }
                    //重命名完毕
                    val newFile = File(absolutePath)
                    // An existing target stops the rename, so no other file is overwritten.
                    if (newFile.exists()) {
                        toast("文件名已存在")
                        return@setEditFinishListener
                    }
                    if (!file.renameTo(newFile)) {
                        toast("重命名失败")
                    }
                    // Reloads even after a failed rename, so the list matches the disk.
                    initData()
                }
                .show()
        } else {
            toast("文件不存在请重新选择")
        }
    }

    fun deleteFromLocalFile(file: File) {
        // A missing file is skipped silently. No confirmation is asked before deleting.
        if (file.exists()) {
            file.delete()
            initData()
        }
    }

    fun deleteFromService(bean: MicroCourseVideoBean) {
        showProgress()
        // The null name and true flag turn this edit call into a delete. The result comes back
        // through mEditMicroVideoSuccess or failure.
        mToolsViewModel.editMicroCourseVideo(bean.video_id, null, true)
    }

    fun renameServiceVideo(bean: MicroCourseVideoBean) {
        MyEditDialog(this)
            .setTitle("修改视频名称")
            .setHint("请输入视频名称")
            .setDefaultContentText(bean.video_name)
            .setEditFinishListener {
                // Blank or whitespace-only names are ignored. Other names are sent untrimmed.
                if (it.trim().isNotEmpty()) {
                    showProgress()
                    mToolsViewModel.editMicroCourseVideo(bean.video_id, it)
                }
            }.show()
    }

    private fun loadServiceVideos() {
        showProgress()
        // Progress stays visible until a success or failure observer calls hideProgress.
        mToolsViewModel.requestMicroCourseVideos(mCurrentPage, 20)
    }


    private fun loadLocalVideoData(): List<File> {
        return LocalVideoManager.getRecordCourseStoreVideoList()
    }

    private fun initView() {
        title_view.setOnBackClickListener {
            finish()
        }
        title_view.setOnRightBtnClickListener {
            uploadVideoFromPhoto()
        }
        // Pull-down refresh is off; the list is reloaded through initData instead.
        refreshView.setPullRefreshEnable(false)
        refreshView.setPullLoadEnable(true) //上拉加载
        refreshView.setloadMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })

        // The adapter starts empty until the first server response fills it through setData.
        val mData: List<Any> = Collections.emptyList()
        mRecycleViewDataAdapter = VideoManageListAdapter(mData, applicationContext)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecycleViewDataAdapter.removeFooterView()
        recyclerView.adapter = mRecycleViewDataAdapter
    }

    /**
     * 上传视频
     */
    private fun uploadVideoFromPhoto() {
        // Lets the user pick one video from the album, with the camera disabled. The video's
        // duration is checked against the limit before anything else happens.
        Album.video(this)
            .singleChoice()
            .columnCount(4)
            .camera(false)
            .widget(
                ViewConfigFactory.createAlbumWidgetVideo()
            )
            .onResult { result ->
                val picPath = result[0].path
                if (!picPath.isNullOrEmpty()) {
                    val videoFile = File(picPath)
                    if (videoFile.exists()) {
                        //超过限制判断时长
                        if (VideoUtil.getDuration(videoFile.absolutePath) > 901000000) {
                            val showHint = getStringExt(R.string.i_know)
                            SingleButtonDialog(
                                activity = this, title = "",
                                message = "只能上传十五分钟以内的视频", okText = showHint
                            )
                            return@onResult
                        }
                        // Opens the picked video in the player with the extra arguments shown,
                        // instead of uploading it from this screen.
                        Navigator.showLocalVideoPlayerActivity(this, picPath, true, null, null, false, 2)
                    }

                }

            }
            .start()
    }


    override fun layoutId(): Int = R.layout.activity_tools_video_manager

    /**
     * Only the refresh key is handled; any other key is ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_refresh_video_list" -> {
                initData()
            }
        }

    }

}
