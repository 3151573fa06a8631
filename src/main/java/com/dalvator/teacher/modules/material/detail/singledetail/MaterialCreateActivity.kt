/*
 * Lets the user name a local file and pick a target folder, then either uploads the file as one
 * material kind or creates a material record. beforeOnCreate fills a MaterialCreateBean from the
 * launching intent, derives a default name from the file path and registers observers on
 * MaterialViewModel. initView sets the title and button actions from resType. The right title
 * button sends the bean to doUpload or doCreate, and the observed results toast and close the
 * screen after one second.
 */
package com.dalvator.teacher.modules.material.detail.singledetail

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialCreateBean
import com.dalvator.teacher.modules.material.pathselect.MaterialPathSelectManager

import java.io.File

import kotlinx.android.synthetic.main.activity_material_create.*

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialCreateActivity : BaseActivity() {


    private val mViewModel by viewModel<MaterialViewModel>()

    /**
     * Shared state for the screen: the intent supplies resPath and resType, the folder picker
     * supplies targetDirId, and the name field supplies newMaterialName.
     */
    var mMaterialCreateBean:MaterialCreateBean = MaterialCreateBean()



    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        Logger.e("action    ${intent.action}")

        val isGoogleSendFile = intent.action == Intent.ACTION_VIEW

        // For view and send intents only the MIME type is logged, and the bean is not filled from
        // extras.
        if (isGoogleSendFile || intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE) {
            val mineType = intent.type
            val uri: Uri? = intent.data
            Logger.e("intent.type  = $mineType")

        }else {
            mMaterialCreateBean.apply {
                resPath = intent.getStringExtra(RES_PATH)
                // A missing extra gives 0, which equals TYPE_VALUE_CREATE, so such a launch opens
                // the create screen.
                resType = intent.getIntExtra(RES_TYPE,0)
            }
        }

        // The default name is the path's last segment, so "/x/y/notes.pdf" becomes "notes.pdf". A
        // null or empty path leaves the name unset.
        mMaterialCreateBean.resPath?.let {
            if(it.isNotEmpty()){
                val file = File(it)
                mMaterialCreateBean.newMaterialName = file.name
            }
        }

        initViewModel()
    }

    override fun initialize() {
        initView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_material_create
    }

    private fun initView() {
        // Unknown codes fall back to the same title as type 1.
        val title: String = when(mMaterialCreateBean.resType){
            TYPE_VALUE_INPUT_ALL_MATERIAL->"导入资料"
            TYPE_VALUE_CREATE->"创建课件"
            TYPE_VALUE_SINGLE_IMAGE->"上传图片"
            TYPE_VALUE_SINGLE_VIDEO->"上传视频"
            TYPE_VALUE_SINGLE_AUDIO->"上传音频"
            else->"导入资料"
        }
        titleView.setTitle(title)
        titleView.setOnBackClickListener { finish() }
        titleView.setOnRightBtnClickListener {
            // Every type other than 0 goes to the upload path.
            if(mMaterialCreateBean.resType != TYPE_VALUE_CREATE){
                doUpload()
            }else doCreate()
        }
        nameValueET.setText(mMaterialCreateBean.newMaterialName)

        // The picker's result is written into the bean. If nothing is picked, targetDirId keeps
        // the bean's default.
        savePathLayer.setNoDoubleClickCallback {
            MaterialPathSelectManager(this@MaterialCreateActivity).setOnCompleteListener {
                mMaterialCreateBean.targetDirId = it.dirId
                savePathTV.text = it.dirPath
            }.show()
        }
    }

    /**
     * The trimmed name must be non-blank. Progress is then shown and is hidden again by the
     * success or failure observer. Each branch builds a File from resPath, whose !! throws if the
     * path is null, and passes the chosen folder id and the trimmed name.
     */
    private fun doUpload() {
        val content = nameValueET.text.toString()
        val newContent = content.trim()
        if (newContent.isBlank()) {
            ToastUtils.showToast("请输入文件名")
            return
        }
        showProgress()
        when (mMaterialCreateBean.resType) {
            TYPE_VALUE_INPUT_ALL_MATERIAL -> {
                mViewModel.uploadTextFileImage(
                    File(mMaterialCreateBean.resPath!!),
                    mMaterialCreateBean.targetDirId,
                    newName = newContent
                )
            }

            TYPE_VALUE_SINGLE_IMAGE -> {
                mViewModel.uploadMaterialImage(
                    File(mMaterialCreateBean.resPath!!),
                    mMaterialCreateBean.targetDirId,
                    newName = newContent
                )
            }
            TYPE_VALUE_SINGLE_AUDIO ->{
                mViewModel.uploadMaterialAudio(
                    File(mMaterialCreateBean.resPath!!),
                    mMaterialCreateBean.targetDirId,
                    newName = newContent
                )
            }
            TYPE_VALUE_SINGLE_VIDEO ->{
                mViewModel.uploadMaterialVideo(
                   File(mMaterialCreateBean.resPath!!),
                    mMaterialCreateBean.targetDirId,
                    newName = newContent
                )
            }

        }
    }

    private fun doCreate() {
        // The name is stored untrimmed, and only an empty field is rejected.
        mMaterialCreateBean.newMaterialName = nameValueET.text.toString()
        if (mMaterialCreateBean.newMaterialName.isNullOrEmpty()) {
            ToastUtils.showToast("资料名称不能为空")
            return
        }
        mViewModel.requestCreateSingleMaterial(mMaterialCreateBean)
    }


    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestCreateSingleMaterialSuc, ::handeleCreateSucc)
        observe(mViewModel.uploadMaterialFileSuccess, ::handleUploadMaterialFileSuc)
    }

    /**
     * Hides the progress started in doUpload before handing the failure to handleRequestFailure.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * A null value is ignored. On success the toast is shown, and the screen closes 1000 ms later
     * via the main looper.
     */
    private fun handeleCreateSucc(isSuccess: Boolean?) {
       if(isSuccess==null)return
        toast("创建成功")

        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            finish()
        },1000)
    }


    /**
     * Same flow as the create result, but it also hides the upload progress first.
     */
    private fun handleUploadMaterialFileSuc(uploadFileResult: UploadFileResult?) {
        if(uploadFileResult==null)return
        hideProgress()
        toast("上传成功")
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            finish()
        },1000)
    }


    /**
     * Codes 0 to 4 are the resType values that the title and upload branches switch on. RES_PATH
     * and RES_TYPE are the intent extra keys read in beforeOnCreate.
     */
    companion object {
        const val TYPE_VALUE_INPUT_IMAGE = ""
        const val TYPE_VALUE_INPUT_ALL_MATERIAL = 1
        const val TYPE_VALUE_SINGLE_IMAGE = 2     //上传
        const val TYPE_VALUE_SINGLE_VIDEO = 3     //上传
        const val TYPE_VALUE_SINGLE_AUDIO = 4     //上传

        const val TYPE_VALUE_CREATE = 0
        const val RES_PATH = "res_path"
        const val RES_TYPE = "res_type"
    }
}
