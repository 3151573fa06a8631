/*
 * Shows a list of videos that come either from local storage or from a paged server API, chosen by
 * a boolean intent extra. initialize registers for a refresh broadcast, attaches LiveData
 * observers on two view models, builds the views, loads data and then attaches item listeners.
 * Local mode reads the whole local list at once with paging turned off. Cloud mode requests pages
 * of 20, and handleLoadServiceVideosSuccess replaces the list for page 1 or appends for later
 * pages. Item menu actions either work on local files directly or call the view models, and their
 * success handlers reload through initData.
 */
package com.dalvator.teacher.modules.tool.video

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.ProgressLoadingDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.postRunInMain
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.share.MINE_SHARE_MEDIA
import com.dalvator.common.share.ShareHelper
import com.dalvator.common.share.ShareInfo
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MicroCourseVideoBean
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.tool.ToolsViewModel
import com.dalvator.teacher.modules.tool.VideoListEmpty
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import com.dalvator.teacher.utils.VideoUtil
import kotlinx.android.synthetic.main.activity_tools_video_all.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File
import java.util.Collections

/**
 * 类说明：视频管理界面  视频可能是本地视频或者是云端视频
 */
class VideoManageAllVideoListActivity : BaseActivity(),
        ObserverFunction<Any> {

    /**
     * Set from the intent in beforeOnCreate, and true when the extra is missing; it decides the
     * title, the paging controls, whether the footer is removed and where initData loads data
     * from.
     */
    private var isLocalType: Boolean = true

    /**
     * Created in initView, which initialize runs before initData and initListener, both of which
     * use it.
     */
    private lateinit var mRecycleViewDataAdapter: VideoManageListAdapter


    /**
     * Koin-provided view models; the upload model handles micro-course uploads and the tools model
     * handles listing, renaming and deleting cloud videos.
     */
    private val mUploadViewModel: UploadFileViewModel by viewModel()
    private val mToolsViewModel: ToolsViewModel by viewModel()


    companion object {
        /**
         * 是否是本地文件
         */
        const val TYPE_IS_LOCAL_LIST = "is_local_list"
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        isLocalType = intent.getBooleanExtra(TYPE_IS_LOCAL_LIST, true)
    }

    override fun initialize() {
        super.initialize()
        // The key must match the string checked in observerFunction; any post of this key makes
        // the list reload. It is removed again in onDestroy.
        ObservableManager.get().registerObserver("key_refresh_video_list", this)
        // Observers are attached before initData issues the first request, so the first page
        // result has a handler waiting for it.
        initViewModel()
        initView()
        initData()
        initListener()
    }

    private fun initViewModel() {
        // Generic upload failures and tools failures share handleFailure; a failed micro-course
        // upload has its own handler, which leaves the refresh view alone.
        observe(mUploadViewModel.mUploadFileFailure, ::handleFailure)
        observe(mUploadViewModel.mUploadMicroCourseVideoSuccess, ::handleMicroCourseSuccess)
        observe(mUploadViewModel.mUploadMicroCourseVideoFailure, ::handleUploadMicroCourseVideoFailure)
        observe(mToolsViewModel.failure, ::handleFailure)
        observe(mToolsViewModel.mEditMicroVideoSuccess, ::handleEditVideoNameSuccess)
        //当前页面是否有必要观察成功？？？
        observe(mToolsViewModel.mRequestMicroVideosSuccess, ::handleLoadServiceVideosSuccess)

    }


    private fun initView() {
        if (isLocalType) {
            title_view.setTitle("本地视频")
        } else {
            title_view.setTitle("云端视频")
        }
        title_view.setOnBackClickListener { finish() }
        if (isLocalType) {
            // Local mode only: opens the live class screen with fixed arguments, then finishes
            // this activity 100 ms later.
            title_view.setRightButtonListener("创建微课") {
                Navigator.showLiveClassAndCheckPermission(this, "0", "0", 1)
                postRunInMain({
                    finish()
                }, 100L)
            }
        }
        //如果是本地直接禁用下拉刷新和上拉加载
        if (isLocalType) {
            refreshView.setPullRefreshEnable(false)
            refreshView.setPullLoadEnable(false)
            refreshView.setloadMoreData(false)
        } else {
            refreshView.setPullRefreshEnable(true)
            refreshView.setPullLoadEnable(true)
            refreshView.setloadMoreData(true)
        }

        // A pull refresh restarts from page 1 through initData; load more does nothing in local
        // mode.
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSilence: Boolean) {
                if (!isLocalType) {
                    // The next page is requested; the counter advances when it arrives, and
                    // initData resets it to 1 on refresh.
                    mToolsViewModel.requestMicroCourseVideos(mCurrentPage + 1, 20)
                }
            }
        })
        // The adapter starts empty and is filled later by setData or addAllData; in local mode the
        // footer is dropped because there is no paging.
        mRecycleViewDataAdapter = VideoManageListAdapter(Collections.emptyList(), applicationContext)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        if (isLocalType){
            mRecycleViewDataAdapter.removeFooterView()
        }
        recyclerView.adapter = mRecycleViewDataAdapter

    }

    private fun initListener() {
        // A local File plays only if it still exists, and a missing file does nothing; a cloud
        // bean plays from its file_url with its name and update time.
        mRecycleViewDataAdapter.setOnItemClickListener { myItem ->
            if (myItem is File) {
                //判断文件是否存在
                if (myItem.exists()) {
                    Navigator.showLocalVideoPlayerActivity(this, myItem.absolutePath)
                    return@setOnItemClickListener
                }
            }
            if (myItem is MicroCourseVideoBean) {
                Navigator.showLocalVideoPlayerActivity(this, myItem.file_url, false, myItem.video_name,myItem.updated_at)
            }
        }
        //设置子条目的监听事件
        mRecycleViewDataAdapter.setOnItemChildClickListener { view, myItem ->
            when (view.id) {
                com.dalvator.wuyiteacher.R.id.moreMenuIV -> { //显示更多
                    // The dialog is built according to whether the item is a local file. Menu ids
                    // are 1 edit, 2 rename, 3 save to gallery, 4 delete, 5 upload, and 6–8 share
                    // to WeChat, WeChat Moments and QQ. Each branch checks the item type, so an id
                    // that does not fit the item is ignored.
                    val moreMenuDialog = LocalVideoMoreOperationsDialog
                            .getInstance(myItem is File)
                            .setOnMenuClicked { menuId ->
                                when (menuId) {
                                    1 -> { //编辑
                                        if (myItem is File) {
                                            if (myItem.exists()) {
                                                Navigator.showVideoEdit2Activity(this,
                                                        myItem.absolutePath, true, true)
                                            }
                                        }
                                    }
                                    2 -> { //修改名称
                                        if (myItem is File) {
                                            renameLocalFile(myItem)
                                        } else if (myItem is MicroCourseVideoBean) {
                                            renameServiceVideo(myItem)
                                        }
                                    }
                                    3 -> { //保存到系统相册
                                        if (myItem is File) {
                                            if (myItem.exists()) {
                                                // A non-null return is treated as a successful save;
                                                // anything else shows the failure toast.
                                                val saveVideoToGallery = FileUtils.saveVideoToGallery(this, myItem, false, true)
                                                if (saveVideoToGallery != null) {
                                                    toast("保存成功")
                                                } else {
                                                    toast("保存失败")
                                                }
                                            }
                                        }
                                    }
                                    4 -> { //删除
                                        if (myItem is File) {
                                            if (myItem.exists()) {
                                                deleteFromLocalFile(myItem)
                                            }
                                        } else if (myItem is MicroCourseVideoBean) {
                                            deleteFromService(myItem)
                                        }
                                    }
                                    5 -> {
                                        //上传到服务器
                                        if (myItem is File) {
                                            uploadFileToService(myItem)
                                        }
                                    }
                                    6 -> {
                                        if (myItem is MicroCourseVideoBean) {
                                            share(myItem,MINE_SHARE_MEDIA.WEIXIN)
                                        }
                                    }
                                    7 -> {
                                        if (myItem is MicroCourseVideoBean) {
                                            share(myItem,MINE_SHARE_MEDIA.WEIXIN_CIRCLE)
                                        }
                                    }
                                    8 -> {
                                        if (myItem is MicroCourseVideoBean) {
                                            share(myItem,MINE_SHARE_MEDIA.QQ)
                                        }
                                    }
                                }
                            }
                    moreMenuDialog.showDialog(this)
                }
                // This upload icon is a shortcut for menu id 5 and applies only to local files.
                R.id.uploadYunIV -> { //上传到服务器
                    if (myItem is File) {
                        uploadFileToService(myItem)
                    }
                }
            }
        }
    }

    /**
     * Builds an H5 share card from share_url, video_name and the preview image URL, which is null
     * when preview_image is null, plus a fixed description.
     */
    fun share(myItem: MicroCourseVideoBean, shareSocialMedia: MINE_SHARE_MEDIA) {
        ShareHelper.share(this,
                ShareInfo.newH5ShareInfo(myItem.share_url,myItem.video_name,myItem.preview_image?.fileUrl,"快来示例学院听听我的微课吧"),shareSocialMedia)
    }

    /**
     * Both rename and delete go through editMicroCourseVideo, so both end here; the Boolean is
     * ignored and the list reloads from page 1.
     */
    private fun handleEditVideoNameSuccess(isSuccess: Boolean?) {
        hideProgress()
        initData()
    }

    /**
     * pair.first is the page the response belongs to and pair.second holds its items. A null pair
     * leaves mCurrentPage unchanged, fails the page-1 test and falls into the load-more branch
     * with a null result, which turns load more off.
     */
    private fun handleLoadServiceVideosSuccess(pair: Pair<Int, ArrayList<MicroCourseVideoBean>>?) {
        hideProgress()
        if (pair != null) {
            mCurrentPage = pair.first
        }
        val result = pair?.second
        if (pair?.first == 1) { //刷新
            refreshView.stopRefresh()
            mVideoList.clear()
            if (result == null || result.isEmpty() == true) {
                mVideoList.add(
                        VideoListEmpty(R.drawable.icon_service_no_video, "暂无云端视频")
                )
                refreshView.setPullLoadEnable(false)
            } else {
                //是否全部加载完
                refreshView.setPullLoadEnable(true)
                // A full page of 20 means more may follow: 20 items give false, 12 give true. When
                // the total is an exact multiple of 20, one more request comes back empty and the
                // else branch stops loading.
                refreshView.setNoMoreData(result.size < 20)
                mVideoList.addAll(result)

            }
            // On page 1 the adapter receives the placeholder or the fetched items held in
            // mVideoList.
            mRecycleViewDataAdapter.setData(mVideoList)

        } else { //加载更多
            if (result == null || result.isEmpty() == true) {
                refreshView.setloadMoreData(false)
            } else {
                // Later pages are appended through the adapter only; mVideoList is rebuilt only
                // when page 1 arrives.
                mRecycleViewDataAdapter.addAllData(result)
                // Example: page 2 with 7 items appends them and turns load more off; 20 items only
                // stop the loading spinner.
                if (result.size < 20) {
                    refreshView.setloadMoreData(false)
                } else {
                    refreshView.stopLoadMore()
                }
            }

        }

    }

    /**
     * The file received with the success is deleted if it still exists, and the list is then
     * reloaded.
     */
    private fun handleMicroCourseSuccess(localFile: File?) {
        toast("上传成功")
        Logger.d("上传到服务器成功了")
        hideProgress()
        if (localFile?.exists() == true) {
            localFile.delete()
        }
        initData()
    }

    /**
     * Only the progress dialog is hidden; the refresh indicators are not touched because an upload
     * is not a paging request.
     */
    private fun handleUploadMicroCourseVideoFailure(failure: Failure?) {
        hideProgress()
        handleRequestFailure(failure)
    }


    /**
     * In cloud mode both indicators are stopped because the failure may come from either a refresh
     * or a next-page request.
     */
    override fun handleFailure(failure: Failure?) {
        hideProgress()
        if (!isLocalType) {
            refreshView.stopRefresh()
            refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)
    }

    /**
     * Local mode re-reads the full list synchronously. Cloud mode resets the page to 1 and sends
     * the request; its result arrives later in handleLoadServiceVideosSuccess.
     */
    private fun initData() {
        if (isLocalType) {
            loadLocalVideoData()
        } else {
            mCurrentPage = 1
            loadServiceVideos()
        }
    }

    fun renameLocalFile(t: File) {
        // A file that no longer exists only shows a toast. An unchanged name does nothing, and an
        // existing target is refused rather than overwritten.
        if (t.exists()) {
            val oldName = t.name
            MyEditDialog(this)
                    .setTitle("修改视频名称")
                    .setHint("请输入视频名称")
                    .setDefaultContentText(oldName)
                    .setEditFinishListener { newName ->
                        if (oldName == newName) {
                            return@setEditFinishListener
                        }
                        var path = t.absolutePath
                        // The target path is made by putting the new name in place of the old one
                        // at the end of the full path.
                        if (path.endsWith(oldName)) {
                            // Example: "/v/a.mp4" with old name "a.mp4" and new name "b" becomes
                            // "/v/b", because the typed name replaces the whole file name,
                            // extension included.
                            path = path.substring(0, path.length - oldName.length) + newName
                        }
                        val destFile = File(path)
                        if (destFile.exists()) {
                            toast("文件名已存在")
                            return@setEditFinishListener
                        }
                        if (!t.renameTo(destFile)) {
                            toast("重命名失败")
                        }
                        // The list reloads even when renameTo returns false.
                        initData()
                    }.show()
        } else {
            toast("文件不存在请重新选择")
        }
    }


    /**
     * 本地上传 压缩上传
     */
    fun uploadFileToService(originalFile: File) {
        // The file is transcoded with the value 960 behind a dialog that cannot be cancelled. If
        // transcoding fails, the original file is uploaded; if it succeeds, the output file is
        // uploaded. The original name is used either way.
        if (originalFile.exists()) {
            val loadingDialog = ProgressLoadingDialog.Builder(this)
                    .setCancelOutside(false)
                    .setCancelable(false)
                    .setMessage("正在压缩，请稍候...")
                    .create()
            loadingDialog.show()
            VideoUtil.transcodeVideo(this,
                    originalFile, 960,
                    object : VideoUtil.EditCallback {
                        override fun onProgress(progress: Float) {
                            // Transcoding progress is forwarded straight to the loading dialog.
                            loadingDialog.setProgress(progress)
                        }

                        override fun onFail(error: String) {
                            loadingDialog.dismiss()
                            Logger.d("压缩失败，上传原视频。")
                            //压缩失败 上传原视频
                            if (originalFile.exists()) {
                                showProgress()
                                // Both file arguments are the original here, while after a
                                // successful transcode the second one is the compressed output.
                                mUploadViewModel.uploadMicroCourseVideo(originalFile, originalFile, originalFile.name, "microCourse", "")
                            } else {
                                toast("文件不存在")
                            }
                        }

                        override fun onSuccess(file: File?) {
                            loadingDialog.dismiss()
                            toast("压缩成功正在上传")
                            if (file?.exists() == true) {
                                showProgress()
                                mUploadViewModel.uploadMicroCourseVideo(originalFile, file, originalFile.name, "microCourse", "")
                            }  else {
                                toast("文件不存在")
                            }

                        }
                    })
        } else {
            toast("文件不存在")
        }

    }

    /**
     * 删除本地视频并重新加载视频列表
     */
    fun deleteFromLocalFile(t: File) {
        // The result of delete is not checked, so the list reloads either way; a file that is
        // already missing does nothing.
        if (t.exists()) {
            t.delete()
            initData()
        }
    }

    /**
     * 从服务器删除视频,需调用接口，删除成功 重新加载视频列表
     */
    fun deleteFromService(t: MicroCourseVideoBean) {
        showProgress()
        // Deletion uses the edit call with isDelete set, so its success arrives in
        // handleEditVideoNameSuccess, which reloads the list.
        mToolsViewModel.editMicroCourseVideo(t.video_id, isDelete = true)
    }

    /**
     * 修改服务器视频名称,如果修改成功 重新加载视频列表
     */
    fun renameServiceVideo(t: MicroCourseVideoBean) {
        // Names that are blank after trimming are ignored without a message; the name is sent
        // untrimmed, and there is no check for an unchanged name.
        MyEditDialog(this)
                .setTitle("修改视频名称")
                .setHint("请输入视频名称")
                .setDefaultContentText(t.video_name)
                .setEditFinishListener { name ->
                    if (name.trim().isNotEmpty()) {
                        showProgress()
                        mToolsViewModel.editMicroCourseVideo(t.video_id, name)
                    }
                }.show()
    }


    private fun loadServiceVideos() {
        //加载服务器上的视频
        mToolsViewModel.requestMicroCourseVideos(mCurrentPage, 20)
    }

    /**
     * mCurrentPage holds the last page the server answered for, and initData resets it to 1.
     * mVideoList holds only what page 1 displayed.
     */
    private var mCurrentPage = 1
    private val mVideoList = ArrayList<Any>()
    private fun loadLocalVideoData() {
        val videoList = ArrayList<Any>()
        val localVideoList = LocalVideoManager.getRecordCourseStoreVideoList()
        // A null or empty result becomes a single VideoListEmpty placeholder, so in local mode the
        // adapter never receives an empty list.
        if (localVideoList != null && localVideoList.isNotEmpty()) {
            videoList.addAll(localVideoList)
        } else {
            videoList.add(
                    VideoListEmpty(R.drawable.icon_local_no_video, "暂无本地视频")
            )
        }
        mRecycleViewDataAdapter.setData(videoList)
    }


    override fun layoutId(): Int {
        return R.layout.activity_tools_video_all
    }

    override fun observerFunction(key: String, data: Any) {
        // Any post of the registered key reloads the list in the current mode; other keys are
        // ignored.
        if (key == "key_refresh_video_list") {
            //刷新列表
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in initialize, so refresh posts stop reaching this
        // activity once it is destroyed.
        ObservableManager.get().removeObserver(this)
    }
}
