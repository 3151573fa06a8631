/*
 * Runs the homework-correction screen as a set of swapped fragments: picking a picture, optionally
 * cropping it, and editing it. The injected from value and initPathList decide whether the picker
 * (add) fragment or the empty editor appears first. A picked album file or a crop result is routed
 * into the editor, usually after HomeworkEditorManager.compositePicture has produced the picture.
 * initialize relies on injection having run first, because it builds the fragments from those
 * fields.
 */
package com.dalvator.teacher.modules.homework

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.biivii.android.fragmentation.core.ISupportFragment
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.live.datamodels.drawingdatamodels.SCDrawingDefines
import com.dalvator.teacher.modules.material.selectpanel.MaterialSelectPanelManager
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropFragment
import com.yalantis.ucrop.UCropFragmentCallback
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.AlbumFile

/**
 * 老师批作业
 * 步骤：
 * ----------------------------
 * 挑选图片
 *  -> 相册 图片
 *  ->  相机拍摄
 * -----------------------------
 * 裁剪图片（可选）
 */
class CorrectHomeworkActivity : BaseActivity(), Action<ArrayList<AlbumFile>> , UCropFragmentCallback {
    companion object {
        const val REQUEST_CODE_HOMEWORK_EDIT = 1001

        //--------- 从哪进入编辑
        const val BUNDLE_KEY_FROM = "from"

        /**
         * 从相册过来得，不需要进以相册选择图片
         */
        const val BUNDLE_KEY_INIT_PATH = "initializerPath"

        /**
         * 从批作业进入这个页面会根据需要跳到对应的fragment
         */
        const val FROM_CORRECT_HOMEWORK = 1

        /**
         * 拍摄，录屏
         */
        const val FROM_VIDEO_RECORD = 2

        /**
         * 教材库页面
         */
        const val FROM_MATETIAL_EDIT = 3
    }

    // Filled in by CorrectHomeworkActivity$$ARouter$$Autowired
    @JvmField
    var initPathList: ArrayList<String>? = null

    @JvmField
    var from: Int = FROM_CORRECT_HOMEWORK

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
    }

    private val addFragment by lazy {
        CorrectHomeworkAddFragment.newInstance()
    }

    /**
     * Assigned only in initialize, so the switch methods must not be called before it.
     */
    private lateinit var editor: HomeworkCreateVideoFragment

    private lateinit var emptyEditor: CorrectHomeworkEmptyEditorFragment

    private val crop by lazy {
        CorrectHomeworkCropFragment.newInstance()
    }

    override fun initialize() {
        setSwipeBackEnable(false)
        // Sets the shared drawing size before the editor fragment is created.
        initScreenRatio()
        editor = HomeworkCreateVideoFragment.newInstance(from)
        emptyEditor = CorrectHomeworkEmptyEditorFragment.newInstance(from, initPathList?.firstOrNull())
        // A from value other than the three constants loads no root fragment.
        when (from){
            FROM_CORRECT_HOMEWORK->{
                // Position 0 makes the first fragment visible; the editor and crop fragments are
                // loaded hidden so they can be shown later.
                loadMultipleRootFragment(fragContainerID(), 0, addFragment, editor, crop)
            }
            FROM_MATETIAL_EDIT,FROM_VIDEO_RECORD->{
                if (initPathList.isNullOrEmpty()) {
                    loadMultipleRootFragment(fragContainerID(), 0, addFragment, editor, crop)
                } else {
                    // With initial paths, the empty editor replaces the picker, and it receives
                    // only the first path.
                    loadMultipleRootFragment(fragContainerID(), 0, emptyEditor, editor, crop)
                }
            }

        }
    }

    /**
     * 根据屏幕尺寸计算可绘制区域
     */
    private fun initScreenRatio() {
        val screenHeightPixels = DisplayUtils.getScreenHeightPixels(this)
        val screenWidthPixels = DisplayUtils.getScreenWidthPixels(this)
        Logger.d("EditPicActivity : screen height  $screenHeightPixels -- screen width  $screenWidthPixels")
        SCDrawingDefines.visibleDrawingWidth = screenWidthPixels
        // For example, a height of 1920 minus a status bar of 60 minus 120 dp at density 3 (360
        // px) gives 1500.
        SCDrawingDefines.visibleDrawingHeight = screenHeightPixels -
                DisplayUtils.getStatusBarHeight(this) - DisplayUtils.dp2px(this, 120f)
        Logger.d("EditPicActivity: picEditLayout  drawViewWidth  ${SCDrawingDefines.visibleDrawingWidth}" +
                " drawViewHeight  ${SCDrawingDefines.visibleDrawingHeight}")
    }

    override fun onAction(result: ArrayList<AlbumFile>) {
        // Only the first picked file is used; first() throws NoSuchElementException on an empty
        // list.
        val url = result.first().path
        switchEditorFragment(url)
    }

    /**
     * 如果路径是空的 则表示进入编辑UI
     * 如果不为空 则合成图片
     */
    fun switchEditorFragment(path: String? = null,withoutMarks: Boolean = false) {
        // A null path only reveals the editor with whatever data it already holds.
        if (path == null) {
            showHideFragment(editor)
        } else {
            // withoutMarks skips compositing and gives the raw path to the editor at once.
            // Otherwise the editor is shown only after the composite callback delivers its result.
            if(withoutMarks){
                Logger.d("走到了withoutMarks")
                editor.setupDataSource(path,withoutMarks)
                showHideFragment(editor)
            }else{
                Logger.d("走到了withoutMarks  else")
                HomeworkEditorManager.compositePicture(this, path) {
                    editor.setupDataSource(it)
                    showHideFragment(editor)
                }
            }

        }
    }

    /**
     * Differs from switchEditorFragment by calling resetDataSource. It receives the cropped image
     * path.
     */
    private fun resetEditorFragment(path: String? = null) {
        Logger.d(path)
        if (path == null) {
            showHideFragment(editor)
        } else {
            HomeworkEditorManager.compositePicture(this, path) {
                editor.resetDataSource(it)
                showHideFragment(editor)
            }
        }
    }

    override fun layoutId(): Int = com.dalvator.teacher.R.layout.activity_homework_correct

    override fun loadingProgress(showLoader: Boolean) {
    }
    /**
     * Opens the material library to pick one material; the picked one goes to onSelected.
     */
    fun showMaterialDialog(onSelected: (MaterialBriefBean) -> Unit) {
        // Single-select mode. A completion with an empty list calls nothing.
        MaterialSelectPanelManager(this, isCanEdit = false)
            .setIsSingleSelect(true)
            .setOnCompleteListener { list ->
                list.firstOrNull()?.let(onSelected)
            }
            .show()
    }

    fun switchCropFragment(path: String) {
        // The data is set before the fragment is shown, so the crop view opens with this image.
        crop.setupDataSource(path)
        showHideFragment(crop)
    }

    override fun onCropFinish(result: UCropFragment.UCropResult?) {
        // A null result is ignored, as are result codes other than RESULT_OK and
        // UCrop.RESULT_ERROR.
        if (result==null){
            return
        }
        when (result?.mResultCode) {
            RESULT_OK -> handleCropResult(result.mResultData)
            UCrop.RESULT_ERROR -> handleCropError(result.mResultData)
        }
    }

    /**
     * handles the cropped image uri
     */
    private fun handleCropResult(result: Intent) {
        val resultUri = UCrop.getOutput(result)
        if (resultUri != null) {
            // If the URI has no path, resetEditorFragment just shows the editor unchanged.
            resetEditorFragment(resultUri.path)
        } else {
            toast("剪裁失败")
        }
    }

    private fun handleCropError(result: Intent) {
        // The error Intent is not read; every crop error shows the same toast.
        toast("剪裁失败")
    }
}
