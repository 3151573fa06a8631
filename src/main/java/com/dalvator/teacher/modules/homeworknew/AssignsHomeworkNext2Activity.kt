/*
 * Second step of assigning homework: it takes the remark and image list passed in by the launching
 * intent, lets the teacher enter a name and pick students, then submits everything. Pressing the
 * right title button starts a loop in which uploadAllImg uploads one pending local image at a
 * time. Each upload success records the result on that image and calls uploadAllImg again. When no
 * image is left, the homework is sent with the file references and student ids. Picking students
 * first loads the class list through ClassViewModel, and the selection panel then replaces the
 * chosen contact list. Failures from all three view models go to one handler, which hides the
 * progress indicator.
 */
package com.dalvator.teacher.modules.homeworknew

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.hideSoftInput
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
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.course.edit.news.adapter.CourseCreateStudentListAdapter
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassListBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel
import com.dalvator.teacher.modules.mine.addressbook.selectpanel.UserSelectPanelManager
import kotlinx.android.synthetic.main.activity_assigns_homework_next_page2.*
import org.koin.android.viewmodel.ext.android.getViewModel
import java.io.File

/*
* 发布作业第二个界面
* */
class AssignsHomeworkNext2Activity : BaseActivity() {


    /**
     * Read from the intent in beforeOnCreate; when it is null, an empty remark is sent.
     */
    private var mRemarkContent:String? = null
    /**
     * Entries are changed in place as uploads finish, so a second press after a failure skips
     * images already marked uploaded.
     */
    private var mArrayOfImgData:ArrayList<HomeworkImgIntentBean>? = null

    /**
     * Set in beforeOnCreate, which runs before initialize, so the class request and the selection
     * panel can read it.
     */
    private lateinit var mOrgId:String
    private val mUploadFileViewModel by lazy { getViewModel<UploadFileViewModel>() }
    private val mViewModel by lazy { getViewModel<HomeworkViewModel>() }
    private val mClassViewModel by lazy { getViewModel<ClassViewModel>() }

    /**
     * The image whose upload is in progress; uploadImageFileSuccess writes its result into this
     * bean, which is why uploads run one at a time.
     */
    private var mCurrentUploadImgBean:HomeworkImgIntentBean? = null

    /**
     * Replaced as a whole by the selection panel callback; if it is empty, the finish button only
     * shows a toast.
     */
    private var mArrayOfContactBean: ArrayList<ContactBean> = ArrayList()
    private val mAdapter: CourseCreateStudentListAdapter by lazy {
        CourseCreateStudentListAdapter(arrayListOf(), this)
    }

    override fun layoutId(): Int = R.layout.activity_assigns_homework_next_page2

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mRemarkContent = intent.getStringExtra(HOMEWORK_REMARK_CONTENT)
        mArrayOfImgData = intent.getParcelableArrayListExtra(IMAGE_DATA_LIST)
        mOrgId = LoginManager.getSelectOrgId()
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
    }

    /**
     * Each success stream drives one step: image uploads feed the upload loop, class loading opens
     * the picker, and homework creation closes the screen.
     */
    private fun initViewModel() {
        observe(mUploadFileViewModel.mUploadFileFailure, ::handleFailure)
        observe(mUploadFileViewModel.mUploadFileSuccess, ::uploadImageFileSuccess)
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.addHomeworkSuccess, ::handleAddHomeworkSuccess)
        observe(mClassViewModel.failure, ::handleFailure)
        observe(mClassViewModel.requestAllClassSuccess, ::handleRequestAllClassSuccess)
    }

    private fun initView(){
        // Runs once at start and again on every text change, so the button is enabled only while
        // the trimmed name is non-blank.
        checkRightButtonEnable()
        courseNameET.setOnTextChanged { checkRightButtonEnable() }
        //延迟1秒显示软键盘
        Handler(Looper.getMainLooper()).postDelayed({
            courseNameET.setRequestFocus()
            courseNameET.showSoftInput()
        },1000)
    }

    private fun initListener(){
        selectStudentLayout.setNoDoubleClickCallback{
            courseNameET.hideSoftInput()
            showProgress()
            mClassViewModel.requestMyClass(mOrgId, true)
        }
        titleLayout.setOnBackClickListener {
            finish()
        }
        titleLayout.setRightButtonListener("完成"){
            if(mArrayOfContactBean.isNullOrEmpty()){
                toast("请添加学生")
                return@setRightButtonListener
            }
            showProgress()
            uploadAllImg()
        }
        mAdapter.removeFooterView()
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mAdapter
        mAdapter.removeFooterView()
        mAdapter.setOnItemChildClickListener { view, data ->
            if (view.id == R.id.endIV && data is ContactBean){
                // Matches on userAbsoluteId rather than object identity, and removes only the
                // first match.
                val arrayOfContactBean = mArrayOfContactBean.filter { it.userAbsoluteId == data.userAbsoluteId }
                if (arrayOfContactBean.isNotEmpty()){
                    mArrayOfContactBean.remove(arrayOfContactBean[0])
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun uploadAllImg(){
        // For example, with two local images not yet uploaded, the first call uploads image one,
        // its success uploads image two, and the third call finds none and submits.
        mCurrentUploadImgBean = getNoUploadedImg()
        if (mCurrentUploadImgBean==null){
            val arrayOfFileId = arrayListOf<Map<String,String?>>()
            mArrayOfImgData?.forEach{
                // Local images contribute their uploaded server URL under tmp_url, and other
                // images contribute file_id; an entry with an empty value is left out.
                if (it.isLocalFile){
                    if (it.isUploaded){
                        if (!it.serviceUrl.isNullOrEmpty()){
                            arrayOfFileId.add(mapOf(Pair("tmp_url",it.serviceUrl)))
                        }
                    }
                }else{
                    if (!it.fileId.isNullOrEmpty()){
                        arrayOfFileId.add(mapOf(Pair("file_id",it.fileId)))
                    }
                }
            }
            val arrayOfUser = arrayListOf<String>()
            mArrayOfContactBean.forEach {
                // Students without an id are skipped instead of being sent as empty strings.
                if (!it.userAbsoluteId.isNullOrEmpty()){
                    arrayOfUser.add(it.userAbsoluteId!!)
                }
            }
            val files = arrayOfFileId.toJson()
            val name = getHomeworkName()
            val remark = mRemarkContent
            val memberList = arrayOfUser.toJson()
            // A null remark becomes an empty string before it is sent.
            mViewModel.addHomework(files,name, null, null,remark?:"", memberList)
        }else{
            val pathString = mCurrentUploadImgBean!!.path
            // Only the path is used here; the success callback relies on mCurrentUploadImgBean
            // still pointing at this image.
            mUploadFileViewModel.uploadImageFile(File(pathString), 1, isCompress = false)
        }
    }

    /**
     * Returns the first local image not yet uploaded, in list order, or null when the list is null
     * or every local image is done.
     */
    private fun getNoUploadedImg():HomeworkImgIntentBean?{
        mArrayOfImgData?.iterator()?.forEach {
            if (it.isLocalFile && !it.isUploaded){
                return it
            }
        }
        return null
    }

    private fun checkRightButtonEnable(){
        if(courseNameET.text.toString().trim().isNotEmpty()){
            titleLayout.setRightButtonEnable(true)
        }else{
            titleLayout.setRightButtonEnable(false)
        }
    }

    /**
     * Hiding progress lets the teacher press finish again, which resumes from the first image not
     * yet uploaded.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    /**
     * Sends two notification keys to other observers, then toasts and finishes 100 ms later on the
     * main looper.
     */
    private fun handleAddHomeworkSuccess(isSuccess:Boolean?){
        hideProgress()
        ObservableManager.get().notify("key_finish_assigns_homework_activity", true)
        ObservableManager.get().notify("KEY_REFRESH_COURSE_Detail_DATA", true)
        Handler(Looper.getMainLooper()).postDelayed({
            toast("创建作业成功")
            finish()
        },100)
    }

    private fun handleRequestAllClassSuccess(classListBean: ClassListBean?){
        hideProgress()
        addFormalStudent("添加学生", classListBean)
    }

    /**
     * The current selection is passed as the hint list so the panel shows it as already chosen;
     * completion replaces both the list and the adapter data.
     */
    private fun addFormalStudent(titleStr: String, classListBean: ClassListBean?) {
        UserSelectPanelManager(this, mOrgId, titleStr, UserSelectPanelManager.Mode.STUDENT)
            .setClassList(classListBean?.classList)
            .setDisSelectList(null, "已选")
            .setHintSelectList(mArrayOfContactBean, "已选")
            .setOnAllCompleteListener {
                mArrayOfContactBean = it
                mAdapter.setData(mArrayOfContactBean)
            }
            .show()
    }

    private fun uploadImageFileSuccess(result: UploadFileResult?){
        // If file_url is null, the image is still marked uploaded but is then left out of the
        // submitted files because serviceUrl is empty.
        mCurrentUploadImgBean?.isUploaded = true
        mCurrentUploadImgBean?.serviceUrl = result?.file_url
        uploadAllImg()
    }

    private fun getHomeworkName():String{
        // Returns the untrimmed text, although the button check trims it.
        return courseNameET.text.toString()
    }

    companion object {
        const val HOMEWORK_REMARK_CONTENT = "homework_remark_content"
        const val IMAGE_DATA_LIST = "img_data_list"
    }
}
