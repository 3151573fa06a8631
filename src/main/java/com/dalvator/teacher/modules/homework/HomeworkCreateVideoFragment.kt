/*
 * Hosts a drawing editor over a homework picture or material page, with an optional camera overlay
 * and screen recording, and adapts itself to the origin code that newInstance stores under "from".
 * initialize wires the menus, title, preview and avatar layouts to this fragment as their
 * IOperationAction callback, builds the editor for the portrait size, sets up the camera unless
 * editing a material, and subscribes to material-detail and binary-download events. New
 * backgrounds arrive through setupDataSource, resetDataSource or a material-detail response and go
 * into mPicEditDataSource and the draw manager, while mInitDataAndProcessed marks a page whose
 * queued zoom-and-save onSupportVisible still has to run. A rotation rebuilds the editor at the
 * new size after a delay, and the finish button saves the picture, the recorded videos or both,
 * depending on the origin. Views are looked up with requireView on every call, so these methods
 * need the fragment's view to exist.
 */
package com.dalvator.teacher.modules.homework

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.RelativeLayout

import androidx.camera.core.CameraX
import androidx.lifecycle.LifecycleObserver

import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setMarginLeft
import com.dalvator.common.extensions.setMarginTop
import com.dalvator.common.extensions.setMargin
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.database.dao.HomeworkCorrectHistoryDao
import com.dalvator.teacher.modules.homework.callback.IOperationAction
import com.dalvator.teacher.modules.homework.camera.CameraStatus
import com.dalvator.teacher.modules.homework.camera.GpuCameraManager
import com.dalvator.teacher.modules.homework.draweditor.DragLayout
import com.dalvator.teacher.modules.homework.draweditor.DrawMenuLayout
import com.dalvator.teacher.modules.homework.mlayout.HBottomMenuLayout
import com.dalvator.teacher.modules.homework.mlayout.HOpenTeacherAvatarsLayout
import com.dalvator.teacher.modules.homework.mlayout.HPreviewVideoLayout
import com.dalvator.teacher.modules.homework.mlayout.HTeacherAvatarsLayout
import com.dalvator.teacher.modules.homework.mlayout.HTitleLayout
import com.dalvator.teacher.modules.homework.mlayout.SettingAvatarsDialog
import com.dalvator.teacher.modules.homework.record.CorrectHomeworkRecordLayout
import com.dalvator.teacher.modules.homework.utils.SaveBitmapToLocal
import com.dalvator.teacher.modules.homework.utils.ShareUtils
import com.dalvator.teacher.modules.live.SCBroadcastViewModel
import com.dalvator.teacher.modules.live.communications.SCBinaryDownloadManager
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.live.draws.SCDrawLayout
import com.dalvator.teacher.modules.live.draws.SCEventDetector
import com.dalvator.teacher.modules.live.draws.SCLayoutDrawType
import com.dalvator.teacher.modules.live.draws.SCPageControlLayout
import com.dalvator.teacher.modules.live.material.SCLiveMaterialViewModel
import com.dalvator.teacher.modules.live.networkbean.MaterialDetailBean
import com.dalvator.teacher.modules.live.videoprocess.filters.SCCustomFilterDefine
import com.dalvator.teacher.modules.tool.SCPicEditDataSource
import com.dalvator.teacher.utils.FileUtils
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Passed as the IOperationAction callback to the bottom menu, title, preview layout, editor menu,
 * layout manager and avatar dialog; each override below acts on views found by id in the
 * fragment's layout.
 */
class HomeworkCreateVideoFragment : BaseFragment(), IOperationAction {

    /**
     * Assigned near the start of initialize, before setupCamera and initOnPageControlLayout use
     * it; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mLayoutManager: LayoutManager
    /**
     * Set only by the savePic success callbacks in finishPageClicked and onCrop; editFinished
     * returns it as the "homework_edit_picture_url" extra, and it is still null there when nothing
     * was saved, as on the video-record path.
     */
    private var savedPicturePath: String? = null

    /**
     * Shared with every SCPicEditDataSource built in updatePicEditorSize; its two LiveData fields
     * are observed once in initViewModel and forwarded to the draw manager.
     */
    private var mDownloadManager = SCBinaryDownloadManager()
    /**
     * Replaced by a new instance on every updatePicEditorSize call, including the one in
     * initialize, so code must read this field each time rather than keep an old reference.
     */
    private var mPicEditDataSource = SCPicEditDataSource()
    private val historyDao: HomeworkCorrectHistoryDao by inject()


    /**
     * Page-setup state: 0 at start, 1 after a new background is applied, 2 once onSupportVisible
     * has handled it; only onSupportVisible reads it and only the value 1 triggers work.
     */
    var mInitDataAndProcessed = 0
    // 是否涂抹
    internal var mMasked: Boolean = true

    /**
     * Starts at 1, the value of Configuration.ORIENTATION_PORTRAIT; it is passed to
     * getHomeworkMarksSavedPath, so the marks layer that is loaded depends on the current
     * orientation.
     */
    private var mCurrentOrientation: Int = 1
    /**
     * Editor area for each orientation, 0x0 until initialize fills both from the screen metrics.
     */
    private var mVisiblePortrait: Size = Size(0,0)
    private var mVisibleLandscape: Size = Size(0,0)
    /**
     * Starts from the SCDrawingDefines default; updatePicEditorSize overwrites it, and
     * postSetupDataSource derives its zoom coordinates from it.
     */
    private var mVisibleSize: Size = Size(SCDrawingDefines.visibleDrawingWidth, SCDrawingDefines.visibleDrawingHeight)

    private val mViewModel: SCBroadcastViewModel by viewModel()
    internal val mMaterialListViewModel: SCLiveMaterialViewModel by viewModel()
    /**
     * Holds the current background path; setupDataSource resets it to that path, and
     * updatePicEditorSize reloads its first entry after rebuilding the editor.
     */
    var pathList = arrayListOf<String>()
    /**
     * Stays null when the origin is material editing because setupCamera returns early; every call
     * then goes through ?. and does nothing, and a check such as cameraStatus == NO_CAMERA is
     * false while it is null.
     */
    private var cameraManager: GpuCameraManager? = null

    /**
     * Page that opened this fragment: 1 homework correction, 2 video recording only, 3 material editing
     */
    var mActivityOriginFrom=CorrectHomeworkActivity.FROM_CORRECT_HOMEWORK
    /**
     * The origin falls back to correction only when arguments is null; a bundle without "from"
     * makes getInt return 0. Steps run in dependency order: sizes, layout manager, recorder
     * callbacks, interface binding, editor, camera, origin-specific hiding, page control,
     * observers.
     */
    override fun initialize(rootView: View) {
        mActivityOriginFrom = arguments?.getInt("from") ?: CorrectHomeworkActivity.FROM_CORRECT_HOMEWORK
        // Portrait area is the full screen width by the height minus 120dp; for example a
        // 1080x2340 screen at density 3 gives 1080 x (2340 - 360) = 1080x1980.
        mVisiblePortrait = Size(
            DisplayUtils.getScreenWidthPixels(requireContext()),
            DisplayUtils.getScreenHeightPixels(requireContext()) - DisplayUtils.dp2px(
                requireContext(), 120f)
        )
        // Swaps the two measures from the same screen reading, so the example above yields 2340 x
        // (1080 - 360) = 2340x720.
        mVisibleLandscape = Size(
            DisplayUtils.getScreenHeightPixels(requireContext()),
            DisplayUtils.getScreenWidthPixels(requireContext()) - DisplayUtils.dp2px(
                requireContext(), 120f)
        )
        // LayoutManager gets the editor menu, bottom bar, both avatar-entry layouts and the page
        // control; the camera video layout is handed to it later, in setupCamera.
        mLayoutManager = LayoutManager(mActivity, this,
            requireView().findViewById(R.id.editorMenu),
            requireView().findViewById(R.id.bottomLayout),
            requireView().findViewById(R.id.addAvatarsLayout),
            requireView().findViewById(R.id.addAvatarsContainerLayout),
            requireView().findViewById(R.id.pageControlLayout))
        // With swipe-back off, leaving the page goes through onBackPressedSupport and its
        // confirmation dialog.
        setSwipeBackEnable(false)
        // Installs the recorder callbacks that update the title time and the bottom menu before
        // any recording can start.
        initLayoutRecorder()
        requireView().findViewById<HBottomMenuLayout>(R.id.bottomLayout)
            .initWithInterface(this)
        requireView().findViewById<HTitleLayout>(R.id.titleLayout).initWithInterface(this)
        requireView().findViewById<HPreviewVideoLayout>(R.id.previewLayout)
            .initWithInterface(this)
        mLayoutManager.initWithInterfaceOnAddAvatarsLayout()
        requireView().findViewById<DrawMenuLayout>(R.id.editorMenu).bindListener(this)
        requireView().findViewById<DrawMenuLayout>(R.id.editorMenu)
            .bindEditor(requireView().findViewById(R.id.picEditLayout))
        // The editor starts with the portrait size and
        // replaces the default from SCDrawingDefines.
        updatePicEditorSize(Configuration.ORIENTATION_PORTRAIT)
        // Returns at once for material editing, which leaves cameraManager null and the video
        // layout unbound.
        setupCamera()
        // Material editing hides paging, the avatar entry, the record, add-material and rotation
        // buttons, so record() and the camera actions have nothing to start from.
        if (mActivityOriginFrom == CorrectHomeworkActivity.FROM_MATETIAL_EDIT) {
            requireView().findViewById<HTitleLayout>(R.id.titleLayout).settingFromMaterialPage()
            requireView().findViewById<SCPageControlLayout>(R.id.pageControlLayout).hide()
            requireView().findViewById<HOpenTeacherAvatarsLayout>(R.id.addAvatarsLayout).hide()
            requireView().findViewById<HBottomMenuLayout>(R.id.bottomLayout)
                .hideRecordButtonAndAddMaterialButton()
            requireView().findViewById<HBottomMenuLayout>(R.id.bottomLayout).isVisibleRotationButton(false)
        }
        // Receives mVisibleSize, which updatePicEditorSize has just set to the portrait area.
        mLayoutManager.initOnPageControlLayout(
            requireView().findViewById(R.id.picEditLayout),
            mVisibleSize
        )
        // Observers are added last, because their handlers write straight to the draw manager that
        // the steps above created.
        initViewModel()
    }

    /**
     * Material detail success goes to handleGetMaterialDetail and config failure to handleFailure;
     * download results pass the file URL to the draw manager.
     */
    private fun initViewModel() {
        mViewModel.apply {
            observe(mRequestMaterialDetailSuccess) { handleGetMaterialDetail(it) }
            observe(mUpdateLiveConfigFailure) { handleFailure(it) }
        }

        mDownloadManager.apply {
            observe(mBinaryDownloaded) { handleBinaryDownloaded(it) }
            observe(mBinaryDownloadFailed) { handleBinaryDownloadFailed(it) }
        }

    }

    /**
     * A null bean is ignored. Zoom scale and max scaling ratio are reset to 1 and both offsets to
     * 0 before the materials change, then the sketch is cleared, so any board content on the
     * previous page is dropped.
     */
    private fun handleGetMaterialDetail(materialDetailBean: MaterialDetailBean?) {
        materialDetailBean?.let {
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).enableTurnPage(true,"")
            // Marks the page as new, but onSupportVisible only queues the zoom-and-save for the
            // correction origin; for other origins it just moves the state to 2.
            mInitDataAndProcessed = 1
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mZoomScale = 1F
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mZoomedOffsetX = 0
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTopOffset = 0
            // A max ratio of 1 keeps material pages at their base zoom, unlike the 3 that
            // setupDataSource allows for correction.
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mMaxScalingRatio = 1F
            mPicEditDataSource.changeMaterials(it)
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.cleanSketchView()


            // runOnUiThread runs the block at once when already on the UI thread, otherwise it
            // posts it; the redraw must happen before the offset is read for scrolling.
            requireActivity().runOnUiThread {
                requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).apply {
                    rotation = 0f
                    requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.redrawBackgroundLayout(true)
                    // scrollBorad 与 layoutView 始终保持同步
                    val y = requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTopOffset
                    // The scroll board is moved to whatever top offset the redraw left, so the
                    // board and the background line up.
                    requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mScrollBoard.scrollTo(0, (1f * y).toInt())
                    // 切换了缩放比例或者横竖屏之后要把这两个布尔变量赋值true
                    requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mBackImageLayout.mIsNeedRefreshSnap = true
                    requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mMainSketchDrawBoard.mIsNeedRefreshSnap = true
                    requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTemporalSketchDrawBoard.setMarginTop(0)
                    requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTemporalSketchDrawBoard.setMarginLeft(0)
                    // Shows 1, matching the zoom scale reset above.
                    requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTemporalLayout.showPercentageLabel(1F)

                }
            }
        }
    }

    /**
     * A null URL is ignored; otherwise the draw manager is told which binary file is ready.
     */
    private fun handleBinaryDownloaded(fileUrl: String?) {
        fileUrl?.let {
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.binaryFileDownloaded(it)
        }
    }

    /**
     * A null URL is ignored; the failed URL is logged and passed to the draw manager.
     */
    private fun handleBinaryDownloadFailed(fileUrl: String?) {
        fileUrl?.let {
            Logger.d("HomeworkCreateVideoFragment  handleBinaryDownloadFailed " + "fileUrl=" + fileUrl + " " )
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.binaryFileDownloadFailed(it)

        }
    }

    /**
     * Routes view-model failures to handleRequestFailure, inherited from BaseFragment.
     */
    override fun handleFailure(failure: Failure?) {

        handleRequestFailure(failure)
    }

    override fun layoutId(): Int = R.layout.fragment_correct_homework_create_video


    /**
     * HOMEWORK_INITIAL_MAGNIFICATION is the default zoom for postSetupDataSource; newInstance
     * stores the origin under "from", the key initialize reads back.
     */
    companion object {
        const val HOMEWORK_INITIAL_MAGNIFICATION = 1.2F
        fun newInstance(from: Int): HomeworkCreateVideoFragment {
            return HomeworkCreateVideoFragment().apply {
                arguments = Bundle().apply {
                    putInt("from", from)
                }
            }
        }
    }

    /**
     * Set to the material whose detail was just requested, once the user confirms the switch.
     */
    private var mNeedToUsedMaterialAfterSelected:MaterialBriefBean? = null
    /**
     * Video or audio materials only get a single-button notice. Other materials get a confirmation
     * that warns the current board content will be lost, and only the confirm button requests the
     * detail, which comes back through handleGetMaterialDetail.
     */
    internal fun handleUserSelectedMaterial(material: MaterialBriefBean) {
        if (material.isVideoOrAudio()){
            SingleButtonDialog(mActivity,"","暂不支持视频和音频格式的文件","确定",false) {

            }
        }else{
            TwoButtonDialog(mActivity,"","是否切换到新课件\n切换到新课件时，当前课件的板书内容将丢失","取消","立即切换",false,{},{
                mViewModel.requestMaterialDetail(material.materialId!!, material.rawMaterialId)
                mNeedToUsedMaterialAfterSelected = material
            })
        }
    }


    /**
     * Links GpuCameraManager to the avatar layout's video view and to this fragment's lifecycle,
     * lets the drag layout move the video layout, and gives the recorder the render view and
     * layout to capture. The video layout starts hidden until a camera or avatar is chosen.
     */
    private fun setupCamera() {
        if (mActivityOriginFrom == CorrectHomeworkActivity.FROM_MATETIAL_EDIT) return
        mLayoutManager.setVideoLayout(requireView().findViewById(R.id.mVideoLayout))
        mLayoutManager.initWithInterfaceOnVideoLayout(this)
        cameraManager = GpuCameraManager(requireActivity())
        cameraManager?.setRenderView(requireContext(),requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).getVideoView())
        cameraManager?.lifecycleOwner = this
        // Registering the manager as a lifecycle observer lets it react to this fragment's
        // lifecycle events.
        lifecycle.addObserver(cameraManager as LifecycleObserver)

        requireView().findViewById<DragLayout>(R.id.dragLayout).dragId = requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).id
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).gpuCameraPreviewRender = requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).getVideoView()
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).mVideoLayout = requireView().findViewById(R.id.mVideoLayout)
        requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).hide()

    }

    /**
     * Picks the area for the given orientation, builds a new data source with the shared download
     * manager and an empty list, and initialises the draw layout with it. The rebuild starts the
     * editor afresh, which is why switchOrientation warns that board content is lost.
     */
    private fun updatePicEditorSize(orientation: Int){
        mVisibleSize = if (orientation == Configuration.ORIENTATION_LANDSCAPE) mVisibleLandscape else mVisiblePortrait
        mPicEditDataSource = SCPicEditDataSource().apply {
            init(mActivity,mDownloadManager,arrayListOf(),true,mVisibleSize,this@HomeworkCreateVideoFragment)
            setMenuLayout(requireView().findViewById(R.id.editorMenu))
        }
        // The argument after 3f and 1f is the same max scaling ratio that setupDataSource sets: 3
        // for correction and 1 for the other origins.
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).init(
            resources,
            mPicEditDataSource,
            SCEventDetector(true),
            mVisibleSize,
            3f,
            1f,
            if (mActivityOriginFrom == CorrectHomeworkActivity.FROM_CORRECT_HOMEWORK) 3F else 1F,
            SCLayoutDrawType.OTHER
        )
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).setTopContainerView(requireView().findViewById<RelativeLayout>(R.id.mTopContainerView))
        requireView().findViewById<DrawMenuLayout>(R.id.editorMenu).resetEraserMenuIcon()
        requireView().findViewById<DrawMenuLayout>(R.id.editorMenu).setupBrushOption()
        // Empty on the first call from initialize; after a rotation, resetDataSource reloads the
        // current picture, using the orientation that onConfigurationChanged has already stored.
        if (pathList.isNotEmpty()) {
            resetDataSource(pathList.first())
        }
        // Same scroll and snapshot resync as in handleGetMaterialDetail, run here directly instead
        // of through runOnUiThread.
        val y = requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTopOffset
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mScrollBoard.scrollTo(0, (1f * y).toInt())
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mBackImageLayout.mIsNeedRefreshSnap = true
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mMainSketchDrawBoard.mIsNeedRefreshSnap = true
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTemporalSketchDrawBoard.setMarginTop(0)
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTemporalSketchDrawBoard.setMarginLeft(0)
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTemporalLayout.showPercentageLabel(1F)

    }

    /**
     * Repeated notices for the same orientation are ignored. The avatar entry is centred
     * vertically in the visible area: a 720px landscape height minus 150dp (450px at density 3)
     * gives (720 - 450) / 2 = 135, and a 1980px portrait height gives 765.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mCurrentOrientation == newConfig.orientation)return
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            val addAvatarsLayoutMarginTop = (mVisibleLandscape.height - DisplayUtils.dp2px(mActivity,150f)) / 2
            mLayoutManager.setAddAvatarsLayoutMarginTop(addAvatarsLayoutMarginTop)
        }else{
            val addAvatarsLayoutMarginTop = (mVisiblePortrait.height - DisplayUtils.dp2px(mActivity,150f)) / 2
            mLayoutManager.setAddAvatarsLayoutMarginTop(addAvatarsLayoutMarginTop)
        }
        // Camera and recorder orientation are only updated when a camera exists, that is when the
        // origin is not material editing.
        if (mActivityOriginFrom != CorrectHomeworkActivity.FROM_MATETIAL_EDIT) {
            cameraManager?.updateScreenOrientation()
            requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).setOrientation(newConfig.orientation)
            cameraManager?.updateScreenOrientation()
        }
        // Stored before the delayed resize, so resetDataSource inside updatePicEditorSize picks
        // the marks path for the new orientation.
        mCurrentOrientation = newConfig.orientation
        Handler(Looper.getMainLooper()).postDelayed({ updatePicEditorSize(newConfig.orientation) },500)
    }

    /**
     * Hands the restart to the recorder layout; reached only through the confirmation dialog in
     * anewRecord.
     */
    private fun recordAgain() {
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).recordAgain()
    }
    /**
     * Shows the video layout, hides the add-avatar entry, sizes the small view and starts the
     * camera in small mode; isResetSize is passed on to the layout manager unchanged.
     */
    private fun openSmallCamera(isResetSize: Boolean) {
        requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).show()
        mLayoutManager.isShowAddAvatarsView(false)
        mLayoutManager.showSmallVideo(isResetSize)
        cameraManager?.openSmallCamera()
    }

    /**
     * Margins are cleared and the video is sized to the drag layout's current width and height,
     * which are 0 if it has not been laid out yet.
     */
    private fun openFullCamera() {
        requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).show()
        requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).setMargin(0,0,0,0)
        mLayoutManager.showBigVideo(Size(requireView().findViewById<DragLayout>(R.id.dragLayout).width, requireView().findViewById<DragLayout>(R.id.dragLayout).height))
        cameraManager?.openFullCamera()
        mLayoutManager.isShowAddAvatarsView(false)
    }

    private fun closeCamera() {
        cameraManager?.closeCamera()
    }

    /**
     * Progress text goes to the title, with a null value shown as an empty string, and status
     * changes go to onRecordStatusChanged; setup runs last, after every callback is assigned.
     */
    private fun initLayoutRecorder() {
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).fragmentContainer = this
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).progressNotifyFunc = {
            requireView().findViewById<HTitleLayout>(R.id.titleLayout).updateRecordTime(it ?: "")
        }
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).recordStatusChangeFunc = {
            onRecordStatusChanged(it)
        }
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).setup()
    }


    /**
     * The bottom menu gets the recording state plus the number of clips recorded so far, and the
     * title mirrors the state.
     */
    private fun onRecordStatusChanged(isRecord: Boolean) {
        requireView().findViewById<HBottomMenuLayout>(R.id.bottomLayout).updateRecordState(isRecord, requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).getRecordVideoCount())
        requireView().findViewById<HTitleLayout>(R.id.titleLayout).recordChange(isRecord)
    }

    /**
     * Always returns true, so the host never pops by itself. During recording it only shows a
     * toast; otherwise the dialog text depends on whether any clip exists, and only the exit
     * button finishes the activity. A null isRecording result counts as not recording.
     */
    override fun onBackPressedSupport(): Boolean {
        if (requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).isRecording() == true){
            ToastUtils.showToast("请先结束录制")
            return true
        }

        TwoButtonDialog(
            mActivity, "",if (requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).getRecordVideoCount() > 0) "创建的视频尚未保存，是否要退出？" else "您还没有录制视频，是否退出？","取消","退出",false,{},{
                finishActivity()
            }
        )
        return true
    }

    fun setupDataSource(path: String,withoutMarks: Boolean= false) {
        if (withoutMarks){
            mMasked = false
        }
        val bgPaths: ArrayList<String> = arrayListOf()
        if (mMasked){
            bgPaths.add(FileUtils.getHomeworkMarksSavedPath(path,mCurrentOrientation))
        }
        if (path.startsWith("BlankPicture://")){
            bgPaths.add(FileUtils.getHomeworkMarksSavedPath(path,mCurrentOrientation))
        }else{
            bgPaths.add(path)
        }

        // Unlike resetDataSource, this leaves zoom and the sketch untouched and queues nothing;
        // the zoom-and-save waits for onSupportVisible, which sees state 1.
        pathList.clear()
        pathList.add(path)
        mInitDataAndProcessed = 1
        mPicEditDataSource.updateBackgroundImages(bgPaths)
        requireActivity().runOnUiThread {
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).apply {
                rotation = 0f
                requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.redrawBackgroundLayout(true)
            }
        }
        // Set after the background update and outside the UI-thread block, so it does not wait for
        // the redraw.
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mMaxScalingRatio = if (mActivityOriginFrom == CorrectHomeworkActivity.FROM_CORRECT_HOMEWORK) 3F else 1F
    }

    /**
     * Runs the page setup once: state 1 queues the zoom-and-save for the correction origin and
     * then becomes 2 for every origin.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (mInitDataAndProcessed == 1){
            if (mActivityOriginFrom == CorrectHomeworkActivity.FROM_CORRECT_HOMEWORK) postSetupDataSource()
            mInitDataAndProcessed = 2
        }
        // In video-record mode, and while not recording, the camera is reopened 500 ms later in
        // the mode it was in. A NO_CAMERA or null status leaves it closed, and isRecording
        // returning null skips this block.
        if (mActivityOriginFrom == CorrectHomeworkActivity.FROM_VIDEO_RECORD && requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).isRecording() == false){
            Handler(Looper.getMainLooper()).postDelayed({
                if (cameraManager?.cameraStatus == CameraStatus.SMALL_CAMERA) {
                    closeCamera()
                    openSmallCamera(false)
                } else if (cameraManager?.cameraStatus == CameraStatus.FULL_CAMERA) {
                    closeCamera()
                    openFullCamera()
                }
            },500)
        }
    }

    /**
     * Builds the same layers as setupDataSource but leaves pathList and the max ratio alone. It
     * resets zoom and offsets, queues the zoom-and-save before the new images are set, clears the
     * sketch and redraws; the state set to 1 also lets the next onSupportVisible queue a second
     * zoom-and-save for correction.
     */
    fun resetDataSource(path: String) {
        Logger.d("path:$path")
        val bgPaths: ArrayList<String> = arrayListOf()
        if (mMasked){
            bgPaths.add(FileUtils.getHomeworkMarksSavedPath(path,mCurrentOrientation))
            Logger.d(FileUtils.getHomeworkMarksSavedPath(path,mCurrentOrientation))
        }
        if (path.startsWith("BlankPicture://")){
            bgPaths.add(FileUtils.getHomeworkMarksSavedPath(path,mCurrentOrientation))
        }else{
            bgPaths.add(path)
        }
        mInitDataAndProcessed = 1
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mZoomScale = 1F
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mZoomedOffsetX = 0
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.mTopOffset = 0
        postSetupDataSource()
        mPicEditDataSource.updateBackgroundImages(bgPaths)
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.cleanSketchView()
        requireActivity().runOnUiThread {
            requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).apply {
                rotation = 0f
                requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.redrawBackgroundLayout(true)
            }
        }
    }

    /**
     * Returns RESULT_OK with the saved path, which may be null, and closes the activity.
     */
    internal fun editFinished() {
        val intent = Intent()
        intent.putExtra("homework_edit_picture_url", savedPicturePath)
        requireActivity().setResult(Activity.RESULT_OK, intent)

        finishActivity()
    }

    // Queues a zoom of the current page followed by saving it as an image
    private fun postSetupDataSource(factor: Int = 4, magnification: Float = HOMEWORK_INITIAL_MAGNIFICATION) {
        // Uses four times the visible area. With 1080x1980 and the defaults, it queues a 4320x7920
        // zoom at 1.2 centred at (1080 / 2 * 4, 1980 / 2 * 4) = (2160, 3960); the integer halving
        // comes before the multiply, so an odd width loses a pixel.
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.queuePageZoomInstruction(
            10001L,
            0,
            mVisibleSize.width * factor,
            mVisibleSize.height * factor,
            magnification,
            LoginManager.getUserId().toLong(),
            mVisibleSize.width / 2 * factor,
            mVisibleSize.height / 2 * factor
        )
        // Queued after the zoom with the same first two arguments and the user id, so the draw
        // manager receives the zoom first.
        requireView().findViewById<SCDrawLayout>(R.id.picEditLayout).mDrawManager.queueSaveImageInstruction(
            10001L,
            0,
            0L,
            LoginManager.getUserId().toLong()
        )
    }

    /**
     * Single-choice picker with four columns and a camera option, in a white light theme; only the
     * first result is used.
     */
    private fun selectPicture() {
        Album.image(this)
            .singleChoice()
            .columnCount(4)
            .camera(true)
            .widget(
                Widget.newLightBuilder(requireContext())
                    .title(getString(R.string.item_pick_album))
                    .statusBarColor(Color.WHITE)
                    .toolBarColor(Color.WHITE)
                    .build()
            )
            .onResult { pathImages ->
                if (pathImages.isNotEmpty()) {
                    val path = pathImages[0].path
                    // setupDataSource replaces pathList with this path and sets the state to 1 for
                    // onSupportVisible.
                    setupDataSource(path)
                    if (pathList.count() == 0) {
                        pathList.add(path)
                    } else {
                        pathList.add(path)
                    }
                }
            }
            .start()
    }

    /**
     * Uses the same checks and dialog as the system back button.
     */
    override fun backClicked() {
        onBackPressedSupport()
    }

    /**
     * Blocked while recording. For correction the picture is saved and a successful save opens a
     * share dialog that ends in editFinished, while a failure finishes without a result. The clip
     * export runs right after savePic returns, whatever its callbacks do.
     */
    override fun finishPageClicked() {
        if (requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).isRecording() == true){
            ToastUtils.showToast("请先结束录制")
            return
        }
        when(mActivityOriginFrom){
            CorrectHomeworkActivity.FROM_CORRECT_HOMEWORK -> {
                SaveBitmapToLocal().savePic(mActivity as BaseActivity, requireView().findViewById<SCDrawLayout>(R.id.picEditLayout),
                    historyDao,
                    {
                        savedPicturePath = it.absolutePath
                        ShareUtils(requireActivity(), ({editFinished()})).showShareDialog(it.absolutePath)
                    },
                    {
                        Logger.d("批改作业，点击保存，处理图片异常")
                        toast("系统异常，保存图片失败")
                        finishActivity()
                    }
                )
                if (requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).getRecordVideoCount() > 0){
                    requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).saveToAlbum()
                    ToastUtils.showToast("录制的视频已经保存到相册")
                }
            }
            // Video-record mode needs at least one clip; it saves them to the album and calls
            // editFinished when the dialog is closed, with savedPicturePath still null.
            CorrectHomeworkActivity.FROM_VIDEO_RECORD -> {
                if (requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).getRecordVideoCount() == 0){
                    ToastUtils.showToast("您还没有录制视频哦~")
                    return
                }
                requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).saveToAlbum()
                SingleButtonDialog(mActivity,"","视频已经保存到相册",mActivity.getStringExt(R.string.i_know),false) {
                    editFinished()
                }
            }
            // For material editing both callbacks end in editFinished; after a failed save the
            // result carries whatever path was saved before, null if none.
            CorrectHomeworkActivity.FROM_MATETIAL_EDIT -> {
                SaveBitmapToLocal().savePic(mActivity as BaseActivity, requireView().findViewById<SCDrawLayout>(R.id.picEditLayout),
                    historyDao,
                    {
                        savedPicturePath = it.absolutePath
                        editFinished()
                    },
                    {
                        Logger.d("FROM_MATETIAL_EDIT，点击保存，处理图片异常")
                        toast("系统异常，保存图片失败")
                        editFinished()
                    }
                )
            }
        }

    }

    /**
     * Toggles the preview panel and keeps the title arrow in step with it.
     */
    override fun showHidePreviewLayout() {
        if (requireView().findViewById<HPreviewVideoLayout>(R.id.previewLayout).isShowing()){
            requireView().findViewById<HPreviewVideoLayout>(R.id.previewLayout).hide()
            requireView().findViewById<HTitleLayout>(R.id.titleLayout).updateArrowState(false)
        }else{
            requireView().findViewById<HPreviewVideoLayout>(R.id.previewLayout).show()
            requireView().findViewById<HTitleLayout>(R.id.titleLayout).updateArrowState(true)
        }
    }

    /**
     * Does nothing for material editing. When a recording is running the preview is shown first,
     * so stopping reveals it; recordOrStop then toggles the state.
     */
    override fun record() {
        if (mActivityOriginFrom == CorrectHomeworkActivity.FROM_MATETIAL_EDIT)return
        if (requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).isRecording() == true){
            requireView().findViewById<HPreviewVideoLayout>(R.id.previewLayout).show()
        }
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).recordOrStop()

    }

    /**
     * Handled entirely by the layout manager.
     */
    override fun blackboardToolsIconClicked() {
        mLayoutManager.handleBlackboardToolsIconClicked()
    }

    /**
     * The left button opens the album picker and the right one the material library; each acts
     * only when the host activity is a CorrectHomeworkActivity, and a library choice goes through
     * handleUserSelectedMaterial.
     */
    override fun addMaterialsClicked() {
        TwoButtonDialog(
            mActivity, "", "选择内容进行讲解","拍照/相册选择","从资料库选择",true,{
                if (requireActivity() is CorrectHomeworkActivity){
                    selectPicture()
                }
            },{
                if (requireActivity() is CorrectHomeworkActivity){
                    (requireActivity() as CorrectHomeworkActivity).showMaterialDialog { material ->
                        handleUserSelectedMaterial(material)
                    }
                }
            }
        )
    }

    /**
     * Stores the current orientation before asking, so onConfigurationChanged later sees a
     * different value. On confirmation, a running recording only produces a toast; otherwise, for
     * origins with a camera, avatars and the recorder are reset before the opposite orientation is
     * requested.
     */
    override fun switchOrientation() {
        mCurrentOrientation = resources.configuration.orientation
        TwoButtonDialog(
            mActivity,"","切换横竖屏之后，之前的板书将不被保留，是否继续?","取消","立即切换",false,{

            },{
                if (requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).isRecording() == true){
                    ToastUtils.showToast("请先结束录制")
                    return@TwoButtonDialog
                }
                if (mActivityOriginFrom != CorrectHomeworkActivity.FROM_MATETIAL_EDIT) {
                    closeTeacherAvatars()
                    requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).resetRecord()
                    requireView().findViewById<HTitleLayout>(R.id.titleLayout).resetRecordTimeIfIsRecord()
                    requireView().findViewById<SCPageControlLayout>(R.id.pageControlLayout).show()
                    requireView().findViewById<HPreviewVideoLayout>(R.id.previewLayout).hide()
                    requireView().findViewById<HBottomMenuLayout>(R.id.bottomLayout).resetRecordButtonText()
                }
                // Landscape switches to portrait; any other value, including undefined, switches
                // to landscape.
                requireActivity().requestedOrientation = if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        )
    }

    /**
     * Only works when the avatar position is 0, meaning the live camera. From small it goes full
     * and hides paging; from any other status that is not NO_CAMERA it shows paging and returns to
     * small with a size reset.
     */
    override fun toggleVideoFullScreen() {
        if (requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).mSelectPosition != 0){
            toast("头像使用图片时不支持全屏操作")
            return
        }
        if (cameraManager?.cameraStatus == CameraStatus.NO_CAMERA) return
        if (cameraManager?.cameraStatus == CameraStatus.SMALL_CAMERA){
            openFullCamera()
            requireView().findViewById<SCPageControlLayout>(R.id.pageControlLayout).hide()
        }else{
            requireView().findViewById<SCPageControlLayout>(R.id.pageControlLayout).show()
            openSmallCamera(true)
        }
    }

    /**
     * Refused when an image avatar is shown. A progress indicator stays up until the switch
     * callback, which resizes the video and updates the button text for the back lens.
     */
    override fun rotateCamera() {
        if (requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).mSelectPosition != 0){
            toast("头像使用图片时不支持后置摄像操作")
            return
        }
        showProgress()
        cameraManager?.switchCamera(null,500) {
            hideProgress()
            mLayoutManager.adjustVideoSize()
            mLayoutManager.updateRotatingCameraButtonText(cameraManager?.mCurrentCameraDirection == CameraX.LensFacing.BACK)
        }
    }

    /**
     * Hides the video, shows the add-avatar entry again and closes the camera unless it is already
     * closed.
     */
    override fun closeTeacherAvatars() {
        requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).hide()
        mLayoutManager.isShowAddAvatarsView(true)
        if (cameraManager?.cameraStatus != CameraStatus.NO_CAMERA) {
            closeCamera()
        }
    }

    /**
     * Kept so selectPhoto can pass a picked image to the open dialog; both dialog exits set it
     * back to null.
     */
    private var mSettingAvatarsDialog: SettingAvatarsDialog? = null
    /**
     * Ignored in full-camera mode. The camera is closed, the video hidden and the recorder's
     * overlay bitmap cleared before the dialog opens with the current filter, position (0 if
     * unknown) and file path.
     */
    override fun teacherAvatarsClicked() {
        if (cameraManager?.cameraStatus == CameraStatus.FULL_CAMERA){
            return
        }
        if (cameraManager?.cameraStatus != CameraStatus.NO_CAMERA) {
            closeCamera()
        }
        requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).hide()
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).mVideoLayoutBitmap = null
        mSettingAvatarsDialog = SettingAvatarsDialog(mActivity,
            false,
            this,
            requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout)?.mSelectFilter,
            requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout)?.mSelectPosition ?: 0,
            requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout)?.mFilePath,
            lifecycle,
            {
                // The first callback re-applies whatever the video layout currently holds, so
                // position 0 reopens the small camera.
                mSettingAvatarsDialog = null
                changeTeacherAvatars(requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).mSelectPosition, requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).mSelectFilter, requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).mFilePath)
            },{
            }
        )
    }

    /**
     * Playback of the recording is left to the recorder layout.
     */
    override fun preview() {
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).previewVideo()
    }

    /**
     * The restart only happens after the confirm button.
     */
    override fun anewRecord() {
        TwoButtonDialog(
            mActivity,"","是否重新录制?",mActivity.getStringExt(R.string.cancel),mActivity.getStringExt(R.string.confirm),false,{

            },{
                recordAgain()
            }
        )
    }

    /**
     * Only acts from NO_CAMERA, so a null manager or an open camera does nothing; the orientation
     * update follows the open.
     */
    override fun openTeacherAvatars() {
        if (cameraManager?.cameraStatus == CameraStatus.NO_CAMERA){
            openSmallCamera(true)
            cameraManager?.updateScreenOrientation()
        }
    }

    /**
     * The dialog's chosen result; the reference is cleared before the new avatar is applied.
     */
    override fun selectAvatars(
        avatarsPosition: Int,
        mFilter: SCCustomFilterDefine?,
        filePath: String?
    ) {
        mSettingAvatarsDialog = null
        changeTeacherAvatars(avatarsPosition, mFilter, filePath)
    }



    private fun changeTeacherAvatars(
        avatarsPosition: Int,
        mFilter: SCCustomFilterDefine?,
        filePath: String?
    ) {
        requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).show()
        Logger.d("avatarsPosition = $avatarsPosition   filePath=$filePath")
        // A non-zero position shows an image. The camera is reopened for pages that have one,
        // and only if it is closed, 100 ms later.
        if (avatarsPosition != 0){
            requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).showImageView(avatarsPosition, filePath)
        }else if (mActivityOriginFrom != CorrectHomeworkActivity.FROM_MATETIAL_EDIT) {
            if (cameraManager?.cameraStatus == CameraStatus.NO_CAMERA) {
                Handler(Looper.getMainLooper()).postDelayed({
                    openSmallCamera(false)
                    mFilter?.let{
                        cameraManager?.switchFilter(it)
                    }
                   // Shows the video view with the chosen filter, which may be null.
                   requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).showVideoView(mFilter)
                   requireView().findViewById<HTeacherAvatarsLayout>(R.id.mVideoLayout).show()
                },100)
            }
        }
        // The recorder's overlay bitmap is cleared now and again 200 ms later, after the 100 ms
        // camera reopen posted above has run on the same main looper.
        requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).mVideoLayoutBitmap = null
        Handler(Looper.getMainLooper()).postDelayed({
            requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).mVideoLayoutBitmap = null
        },200)
    }

    /**
     * Same picker setup as selectPicture, but the result only goes to the avatar dialog; if that
     * dialog reference is already null, the picked image is dropped.
     */
    override fun selectPhoto() {
        Album.image(this@HomeworkCreateVideoFragment)
            .singleChoice()
            .columnCount(4)
            .camera(true)
            .widget(
                Widget.newLightBuilder(mActivity)
                    .title(getString(R.string.item_pick_album))
                    .statusBarColor(Color.WHITE)
                    .toolBarColor(Color.WHITE)
                    .build()
            )
            .onResult(object : Action<ArrayList<AlbumFile>> {
                override fun onAction(it: ArrayList<AlbumFile>) {
                    if (it.isNotEmpty()) {
                        mSettingAvatarsDialog?.let{ dialog ->
                            dialog.setMyselfFilePath(it[0].path)
                        }
                    }
                }
            })
            .start()
    }

    /**
     * Any touch on the drawing brings back the bottom view and hides the preview panel;
     * isShowAnimation is not read.
     */
    override fun onTouchStartOnDrawView(isShowAnimation:Boolean) {
        mLayoutManager.handleShowBottomView()
        if (requireView().findViewById<HPreviewVideoLayout>(R.id.previewLayout).isShowing()){
            requireView().findViewById<HPreviewVideoLayout>(R.id.previewLayout).hide()
        }
    }

    /**
     * Stops a running recording first, then saves the picture; on success the saved file's path is
     * handed to the activity's crop fragment, and a failure only logs and shows a toast.
     */
    override fun onCrop() {
        if (requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).isRecording() == true){
            requireView().findViewById<CorrectHomeworkRecordLayout>(R.id.recordLayout).recordOrStop()
        }
        SaveBitmapToLocal().savePic(mActivity as BaseActivity, requireView().findViewById<SCDrawLayout>(R.id.picEditLayout),
            historyDao,
            {
                savedPicturePath = it.absolutePath
                (activity as CorrectHomeworkActivity).switchCropFragment(it.path)
            },
            {
                Logger.d("剪裁图片失败")
                toast("系统异常，剪裁失败")
            }
        )
    }
}
