/*
 * Second step of creating a homework: it reads a course schedule id, a remark and an image list
 * from the intent, then lets the user enter a name and toggle a bystander flag. Pressing the right
 * title button starts a chain in which uploadAllImg uploads one local, not-yet-uploaded image at a
 * time. Each upload success marks that image and calls uploadAllImg again. Once no such image
 * remains, the server URLs and file ids are sent as JSON through addHomework.
 * mCurrentUploadImgBean links each upload request to its result, and success notifies two observer
 * keys before closing the page.
 */
package com.dalvator.teacher.modules.homeworknew

import android.os.Handler
import android.os.Looper
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.setOnTextChanged
import com.dalvator.common.extensions.setRequestFocus
import com.dalvator.common.extensions.showSoftInput
import com.dalvator.common.extensions.toJson
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.UploadFileResult
import com.dalvator.teacher.common.uploadfile.UploadFileViewModel
import com.dalvator.teacher.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_assigns_homework_next_page.*
import org.koin.android.viewmodel.ext.android.viewModel
import java.io.File

class AssignsHomeworkNextActivity : BaseActivity() {

    /**
     * Intent extra keys read in beforeOnCreate; the image list must be a parcelable ArrayList of
     * HomeworkImgIntentBean.
     */
    companion object {
        const val COURSE_SCHEDULE_ID = "course_schedule_id"
        const val HOMEWORK_REMARK_CONTENT = "homework_remark_content"
        const val IMAGE_DATA_LIST = "img_data_list"
    }

    private val mUploadFileViewModel: UploadFileViewModel by viewModel()
    private val mViewModel: HomeworkViewModel by viewModel()

    private lateinit var mCourseScheduleId: String
    private var mRemarkContent: String? = null

    /**
     * Local entries are changed in place (isUploaded, serviceUrl) as uploads succeed, so pressing
     * submit again resumes with the images not yet uploaded.
     */
    private var mArrayOfImgData: ArrayList<HomeworkImgIntentBean>? = null
    /**
     * Image whose upload is in flight; uploadImageFileSuccess writes the result into this bean, so
     * it must not change until that upload returns.
     */
    private var mCurrentUploadImgBean: HomeworkImgIntentBean? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        mRemarkContent = intent.getStringExtra(HOMEWORK_REMARK_CONTENT)
        mArrayOfImgData = intent.getParcelableArrayListExtra(IMAGE_DATA_LIST)
    }

    override fun layoutId(): Int = R.layout.activity_assigns_homework_next_page

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
    }

    private fun initViewModel() {
        observe(mUploadFileViewModel.mUploadFileFailure, ::handleFailure)
        observe(mUploadFileViewModel.mUploadFileSuccess, ::uploadImageFileSuccess)

        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.addHomeworkSuccess, ::handleAddHomeworkSuccess)
    }

    private fun initView() {
        // Sets the button state once for the initial text, then keeps it in sync with every edit.
        checkRightButtonEnable()
        courseNameET.setOnTextChanged { checkRightButtonEnable() }

        //跳转到此页面默认编辑框获取焦点
        val runnable = Runnable {
            courseNameET.setRequestFocus()
            courseNameET.showSoftInput()
        }
        Handler(Looper.getMainLooper()).postDelayed(runnable, 1000)
    }

    private fun initListener() {

        titleLayout.setOnBackClickListener { finish() }

        //右边按钮点击事件
        titleLayout.setRightButtonListener("完成") {
            showProgress()
            uploadAllImg()
        }

        //旁听生勾选
        sendToBystanderLayout.setNoDoubleClickCallback {
            // The check box's own selected state holds the bystander choice read at submit time.
            bystanderCheckBox.isSelected = !bystanderCheckBox.isSelected
        }
    }

    private fun uploadAllImg() {

        // Null means every local image is uploaded, or there are no local images.
        mCurrentUploadImgBean = getNoUploadedImg()

        if (mCurrentUploadImgBean == null) {
            //图片都已经上传,请求接口

            val tmpUrlList = mutableListOf<Map<String, Any?>>()
            // One map per image: uploaded local images give their server URL under tmp_url, and
            // non-local ones give their file id under file_id. Empty values are skipped, so one
            // uploaded local image plus one remote image gives two maps.
            mArrayOfImgData?.forEach {
                //本地图片
                if (it.isLocalFile) {
                    if (it.isUploaded) {
                        val serviceUrl = it.serviceUrl
                        if (serviceUrl.isNullOrEmpty().not()) {
                            tmpUrlList.add(mapOf("tmp_url" to serviceUrl!!))
                        }
                    }
                } else {
                    //非本地图片,使用文件id
                    val fileId = it.fileId
                    if (fileId.isNullOrEmpty().not()) {
                        tmpUrlList.add(mapOf("file_id" to it.fileId))
                    }
                }
            }

            val jsonString = tmpUrlList.toJson()

            val name = getHomeworkName()

            val isSelected = isSelectedBystanderCheckBox()

            // A missing remark is sent as an empty string.
            mViewModel.addHomework(jsonString, name, mCourseScheduleId, isSelected, mRemarkContent ?: "", null)

        } else {
            //继续上传图片
            val path = mCurrentUploadImgBean?.path!!

            // The result arrives in uploadImageFileSuccess, which continues the chain;
            // handleFailure does not call uploadAllImg, so a failed upload stops the chain.
            mUploadFileViewModel.uploadImageFile(File(path), 1)
        }
    }

    /**
     * Scans in list order and returns the first local image with isUploaded false; returns null if
     * the list is null or has none.
     */
    private fun getNoUploadedImg(): HomeworkImgIntentBean? {
        mArrayOfImgData?.forEach {
            if (it.isLocalFile) {
                if (it.isUploaded.not()) {
                    return it
                }
            }
        }
        return null
    }

    private fun checkRightButtonEnable() {
        val name = courseNameET.text.toString()
        // Whitespace-only names count as empty, so submit stays disabled.
        if (name.trim().isNotEmpty()) {
            titleLayout.setRightButtonEnable(true)
        } else {
            titleLayout.setRightButtonEnable(false)
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }

    /**
     * The Boolean value is not checked, so any emission is treated as success.
     */
    private fun handleAddHomeworkSuccess(isSuccess: Boolean?) {
        hideProgress()

        // Broadcasts true under two string keys that other observers listen for.
        ObservableManager.get().notify("key_finish_assigns_homework_activity", true)

        //刷新课程详情
        ObservableManager.get().notify("KEY_REFRESH_COURSE_Detail_DATA", true)

        val runnable = Runnable {
            toast("创建作业成功")
            finish()
        }
        //延迟提示并关闭页面
        Handler(Looper.getMainLooper()).postDelayed(runnable, 100)

    }

    /**
     * A null result still marks the image uploaded but leaves serviceUrl null, so that image is
     * left out of the tmp_url list.
     */
    private fun uploadImageFileSuccess(result: UploadFileResult?) {
        mCurrentUploadImgBean?.isUploaded = true
        mCurrentUploadImgBean?.serviceUrl = result?.file_url
        uploadAllImg()
    }


    /**
     * Returned as typed, without trimming.
     */
    private fun getHomeworkName(): String {
        return courseNameET.text.toString()
    }

    private fun isSelectedBystanderCheckBox(): Boolean {
        return bystanderCheckBox.isSelected
    }

}
