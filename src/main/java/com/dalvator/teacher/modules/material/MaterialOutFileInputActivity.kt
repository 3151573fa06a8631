/*
 * Takes a file that another app shares into this one, turns it into a local path and lets the user
 * name it, pick a target folder and upload it. beforeOnCreate unwraps the forwarded intent stored
 * under DATA_INTENT and tries several routes to get an existing file path from a VIEW or SEND
 * intent. It then maps the intent's MIME type to an integer type code and keeps the code, the path
 * and a default name in mMaterialCreateBean. initView builds the title and listeners from that
 * bean. The upload button passes the file to a view-model upload method chosen by type, and
 * results come back through observed view-model streams. Any input that cannot be resolved shows
 * an error dialog whose OK button finishes the activity.
 */
package com.dalvator.teacher.modules.material

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.dialog.TwoButtonDialog
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.utils.UriUtils
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialCreateBean
import com.dalvator.teacher.modules.material.pathselect.MaterialPathSelectManager
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_material_create.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File

/**
 * 外部导入的文件处理
 *
 * 包含校外（视频，图片，音频，文档）单个导入
 */
class MaterialOutFileInputActivity : BaseActivity() {

    /**
     * The *_INPUT_* strings are MIME prefixes matched with contains against the intent type. The
     * integer codes are stored in resType, and they choose both the page title and the upload
     * call.
     */
    companion object {
        /**
         * Data intent 导入资料时，资料传入进来的Intent类型，必须有
         */
        const val DATA_INTENT = "data_intent"
        const val RES_PATH = "res_path"
        const val RES_TYPE = "res_type"

        const val TYPE_VALUE_CREATE = 0 //创建课件
        const val TYPE_VALUE_INPUT_ALL_MATERIAL = 1 //导入资料

        //导入
        const val TYPE_VALUE_INPUT_IMAGE = "image/" //导入图片
        const val TYPE_VALUE_INPUT_VIDEO = "video/" //导入视频
        const val TYPE_VALUE_INPUT_AUDIO = "audio/" //导入音频

        /**
         * These are the codes the image, audio and video prefixes map to. Any other MIME type is
         * stored as 1, the value of TYPE_VALUE_INPUT_ALL_MATERIAL.
         */
        const val TYPE_VALUE_SINGLE_IMAGE = 2 //"上传图片"
        const val TYPE_VALUE_SINGLE_AUDIO = 3 //"上传音频"
        const val TYPE_VALUE_SINGLE_VIDEO = 4 //"上传视频"

        const val URI_VALUE_BAIDU_PAN = "pan.baidu.com" //百度网盘的链接
    }

    /**
     * Its failure and uploadMaterialFileSuccess streams are observed only after initViewModel
     * runs.
     */
    private val mViewModel: MaterialViewModel by viewModel()

    /**
     * Filled by beforeOnCreate (path, type code, default name) and by the folder picker
     * (targetDirId), then read by doUpload.
     */
    private var mMaterialCreateBean = MaterialCreateBean()
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        //外部传入的Intent
        val dataIntent: Intent = intent.getParcelableExtra(DATA_INTENT)
        // Starts as null, and each branch below may fill it. Only a non-empty path to an existing
        // file reaches the upload setup.
        var filePath: String? = null
        when (dataIntent.action) {
            Intent.ACTION_VIEW -> { //一般第三方软件共享资料
                with(dataIntent.data) {
                    // The first lookup is tried on the Uri. If it gives null or an empty string,
                    // the unformal variant is tried on the same Uri.
                    filePath = UriUtils.getSystemAbsPath(applicationContext, this)
                    if (filePath.isNullOrEmpty())
                        filePath = UriUtils.getSystemAbsPathUnformal(this)
                }
            }
            Intent.ACTION_SEND -> { //一般第三方软件共享资料  另一种方式
                // Image and video shares carry the file as an EXTRA_STREAM Uri. Any other type is
                // read from EXTRA_TEXT, and that text is used directly as the path.
                if (dataIntent.type.contains("image/") || dataIntent.type.contains("video/")) {  //图片视频
                    val uri: Uri = dataIntent.getParcelableExtra(Intent.EXTRA_STREAM)
                    with(uri) {
                        filePath = UriUtils.getSystemAbsPath(applicationContext, this)
                        if (filePath.isNullOrEmpty())
                            filePath = UriUtils.getSystemAbsPathUnformal(this)
                    }
                } else {
                    val text: CharSequence? =
                        dataIntent.getCharSequenceExtra(Intent.EXTRA_TEXT)
                    if (!TextUtils.isEmpty(text))
                        filePath = text.toString()
                }

                // This is the last resort when no existing file was found. The first ClipData
                // item's Uri is resolved the same way, and text holding the cloud-disk host gets
                // its own dialog. Anything else shows the generic error. With no clip items,
                // control falls through to the final existence check.
                if (filePath.isNullOrEmpty() || !File(filePath).exists()) {
                    //从百度网盘中分享过来的视频并不能解析出本地的path,so  做了如下处理
                    if ((dataIntent.clipData?.itemCount ?: 0) > 0) {
                        val clipData = dataIntent.clipData.getItemAt(0)
                        with(clipData.uri) {
                            if (null != this) { //从本地获取文件
                                filePath = UriUtils.getSystemAbsPath(applicationContext, this)
                                if (filePath.isNullOrEmpty())
                                    filePath = UriUtils.getSystemAbsPathUnformal(this)
                            } else if (dataIntent.clipData.getItemAt(0).text?.contains("pan.baidu.com") == true) { //如果是百度网盘的连接  不提供支持
                                // The dialog is posted 500 ms later on the main looper. The return
                                // skips initViewModel, so no upload observers are registered on
                                // this path.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    SingleButtonDialog(this@MaterialOutFileInputActivity, "提示",
                                        "这是一个百度网盘的资料，不支持直接上传，请下载到本地后，再上传该资料。", onOk = {
                                            finish()
                                        })
                                }, 500)
                                return
                            } else { //未知类型
                                showError()
                                return
                            }
                        }
                    }
                }

            }
            else -> {
                // Only ACTION_VIEW and ACTION_SEND are handled.
                showError()
                return
            }
        }

        // The ACTION_VIEW branch never checked existence, so the check happens here for every
        // branch.
        if (!filePath.isNullOrEmpty() && File(filePath).exists()) {
            mMaterialCreateBean.resPath = filePath
            // A null type becomes "" and maps to 1. For example, "video/mp4" contains "video/" and
            // maps to 4, while "application/pdf" matches no prefix and maps to 1.
            with(dataIntent.type ?: "") {
                mMaterialCreateBean.resType = when {
                    this.contains(TYPE_VALUE_INPUT_IMAGE) -> TYPE_VALUE_SINGLE_IMAGE
                    this.contains(TYPE_VALUE_INPUT_VIDEO) -> TYPE_VALUE_SINGLE_VIDEO
                    this.contains(TYPE_VALUE_INPUT_AUDIO) -> TYPE_VALUE_SINGLE_AUDIO
                    else -> 1 //默认是文本文件
                }
            }

            if (!mMaterialCreateBean.resPath.isNullOrEmpty()) {
                val file = File(mMaterialCreateBean.resPath)
                // The default name keeps the extension, so "/sdcard/a/lesson.mp4" gives
                // "lesson.mp4". initView prefills it into nameValueET.
                mMaterialCreateBean.newMaterialName = file.name
            }

            initViewModel()
        } else
            showError()
    }

    override fun initialize() {
        initView()
    }

    /**
     * The dialog appears after 500 ms and finishes the activity only when OK is tapped. Callers
     * return right after calling this, so setup stops but the screen stays open.
     */
    fun showError() {
        Handler(Looper.getMainLooper()).postDelayed({
            SingleButtonDialog(this@MaterialOutFileInputActivity, "提示",
                "获取文件过程中出现错误！" +
                        "请确定文件存在," +
                        "或者将文件下载到本地，再进行上传。",
                onOk = {
                    finish()
                })
        }, 500)
    }

    /**
     * 初始化view
     */
    private fun initView() {
        //页面标题
        val title = when (mMaterialCreateBean.resType) {
            // Because of the else branch, resType 1 from an unmatched MIME type gets the import
            // title.
            TYPE_VALUE_SINGLE_IMAGE -> "上传图片"
            TYPE_VALUE_SINGLE_VIDEO -> "上传视频"
            TYPE_VALUE_SINGLE_AUDIO -> "上传音频"
            TYPE_VALUE_CREATE -> "创建课件"
            else -> "导入资料"
        }
        titleView.setTitle(title)

        //返回按钮的监听
        titleView.setOnBackClickListener {
            //确认取消上传
            TwoButtonDialog(this@MaterialOutFileInputActivity, "提示",
                "确定取消上传吗？", cancelText = "否", okText = "是",
                onOk = {
                    finish()
                })
        }
        //右上角上传的监听
        titleView.setOnRightBtnClickListener {
            doUpload()
        }

        nameValueET.setText(mMaterialCreateBean.newMaterialName)
        //文件存储路径的监听
        savePathLayer.setNoDoubleClickCallback {
            // On completion the picker's dirId becomes the upload target and its path is
            // displayed. If the user never picks, targetDirId keeps whatever value the bean
            // started with.
            MaterialPathSelectManager(this).apply {
                setOnCompleteListener {
                    mMaterialCreateBean.targetDirId = it.dirId
                    savePathTV.text = it.dirPath
                }
            }.show()
        }

    }


    /**
     * 新建资料
     */
    private fun doUpload() {
        val name = nameValueET.text.toString()
        // Blank or whitespace-only names are rejected before showProgress, so no progress
        // indicator is left running on this path.
        if (name.trim().isBlank()) {
            ToastUtils.showToast("请输入文件名")
            return
        }

        showProgress()
        // The trimmed name is passed as the last argument of each upload call, and the resolved
        // path is wrapped in a new File each time.
        when (mMaterialCreateBean.resType) {
            TYPE_VALUE_SINGLE_AUDIO -> {
                mViewModel.uploadMaterialAudio(
                    File(mMaterialCreateBean.resPath),
                    mMaterialCreateBean.targetDirId,
                    null,
                    name.trim()
                )
            }
            TYPE_VALUE_SINGLE_VIDEO -> {
                mViewModel.uploadMaterialVideo(
                    File(mMaterialCreateBean.resPath),
                    mMaterialCreateBean.targetDirId,
                    null,
                    null, name.trim()
                )
            }
            TYPE_VALUE_SINGLE_IMAGE ->
                mViewModel.uploadMaterialImage(
                    File(mMaterialCreateBean.resPath),
                    mMaterialCreateBean.targetDirId,
                    null,
                    name.trim()
                )
            // Code 1, which covers every MIME type without a media prefix, is sent through
            // uploadTextFileImage.
            TYPE_VALUE_INPUT_ALL_MATERIAL -> mViewModel.uploadTextFileImage(
                File(mMaterialCreateBean.resPath),
                mMaterialCreateBean.targetDirId,
                null,
                name.trim()
            )
        }
    }

    private fun initViewModel() {
        // These observers exist only when beforeOnCreate resolved an existing file, because every
        // error path returns before this call.
        observe(mViewModel.failure) { handleFailure(it) }
        observe(mViewModel.uploadMaterialFileSuccess) { handleUploadMaterialFileSuc(it) }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // The base class handles the failure first, and then the same failure goes to
        // handleRequestFailure.
        handleRequestFailure(failure)
    }


    private fun handleUploadMaterialFileSuc(uploadFileResult: UploadFileResult?) {
        // A null emission is ignored and leaves the progress indicator shown.
        uploadFileResult ?: return
        hideProgress()

        // The first action closes this screen at once. The second action opens the main activity
        // and then finishes this one.
        TwoButtonDialog(
            this,
            "提示",
            "上传成功",
            "返回",
            "留在51好课堂",
            false,
            {
                finish()
            },
            {
                Navigator.showMainActivity(this)
                // Finishing is posted 1000 ms after the main activity is requested rather than
                // happening immediately.
                Handler(Looper.getMainLooper()).postDelayed({
                    finish()
                }, 1000
                )
            }
        )
    }

    override fun layoutId(): Int {
        return R.layout.activity_material_create
    }
}
