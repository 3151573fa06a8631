/*
 * Shows a student's remark name, description and study-group memberships, and lets the teacher
 * edit either remark or add the student to an existing or newly created group. Intent extras are
 * injected first. initialize then registers the LiveData observers, builds a list whose header
 * holds the editable fields, and loads the student's groups from the org's contact cache on a
 * background thread. Remark edits go through EditUserInfoViewModel and group changes through
 * ClassViewModel. A finished membership change reloads the org's classes, whose success broadcasts
 * KEY_STUDENT_INFO_CHANGE and rereads the group list.
 */
package com.dalvator.teacher.modules.mine.addressbook.detail

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.view.MyEditDialog
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.AddressBookStudentListAdapter
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.data.ContactDataBundleManager
import com.dalvator.teacher.modules.mine.addressbook.edit.EditUserInfoViewModel
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassBriefBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassListBean
import com.dalvator.teacher.modules.mine.addressbook.myclass.ClassViewModel

import kotlinx.android.synthetic.main.activity_student_info_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

class StudentClassSetActivity : BaseActivity() {

    /**
     * Extra keys read by StudentClassSetActivity$$ARouter$$Autowired, so callers must put the
     * student and org id under exactly these names.
     */
    companion object {
        const val KEY_ORG_ID = "mOrgId"
        const val STUDENT_USER_ID = "student_user_id"
        const val USER_INFO_DATA = "userData"
    }

    private lateinit var mRecyclerViewAdapter: AddressBookStudentListAdapter

    @Autowired(name = USER_INFO_DATA)
    @JvmField
    var userData: ContactBean? = null

    @Autowired(name = KEY_ORG_ID)
    @JvmField
    var mOrgId: String? = null

    val mViewModel: EditUserInfoViewModel by viewModel()
    val mClassViewModel: ClassViewModel by viewModel()

    private lateinit var mTitleView:View

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // Fills userData and mOrgId from the intent extras. initView and initData both read these
        // fields, so this has to happen before initialize.
        ARouter.getInstance().inject(this)

    }

    override fun layoutId(): Int {
        return R.layout.activity_student_info_detail
    }

    override fun initialize() {
        super.initialize()
        // Observers are registered before any request can be made, so every ViewModel result has a
        // handler. initView must come before initData because initData's posted callback uses
        // mRecyclerViewAdapter, a lateinit set in initView.
        initViewModel()
        initView()
        initData()
    }

    private fun initView() {
        // Falls back to the logged-in user's selected org when the intent gave a null or empty id.
        // Every later cache lookup and request uses mOrgId.
        if(mOrgId.isNullOrEmpty()){
            mOrgId =  LoginManager.selectOrgId
        }

        titleView.setOnBackClickListener { finish() }
        titleView.setTitle("设置备注和学习小组")
        titleView.setRightTitle("")

        titleView.setOnRightBtnClickListener {
        }
        // Pull-to-refresh and load-more are turned off, and the listener's callbacks are empty, so
        // the list changes only through initData.
        refreshView.setPullRefreshEnable(false)
        refreshView.setPullLoadEnable(false)
        refreshView.setloadMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {}
            override fun onLoadMore(difference: Boolean) {}
        })

        val recyclerView: androidx.recyclerview.widget.RecyclerView = recyclerView
        recyclerView.setBackgroundResource(R.color.color_foreground)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(applicationContext)
        mRecyclerViewAdapter = AddressBookStudentListAdapter(emptyList(), applicationContext)
        mRecyclerViewAdapter.removeFooterView()
        mRecyclerViewAdapter.setOnItemClickListener(this::handleItemViewClick)
        recyclerView.adapter = mRecyclerViewAdapter

        // The header row holds the remark name, description and add-to-group controls. mTitleView
        // keeps it so initTitleView and handleUpdateUserInfoSuccess can find those child views.
        mTitleView = mRecyclerViewAdapter.setHeaderView(R.layout.title_of_student_class_set, recyclerView)

        initTitleView()
    }

    private fun initData() {
        // Nothing loads when the student id or mOrgId is null. The cache query runs on a plain
        // thread, and its result is posted to the main looper because adapter and view updates
        // must run on the UI thread.
        userData?.userAbsoluteId?.let { userId ->
            Thread {
                mOrgId?.let {
                    val mContactManager = ContactDataBundleManager.getSpecificContactManager(it)
                    val list = mContactManager?.getClassListBySyudentUserId(userId)

                    Handler(Looper.getMainLooper())
                        .post {
                            refreshView.setloadMoreData(false)
                            mRecyclerViewAdapter.setData(list)
                        }
                }
            }.start()
        }

    }

    private fun initViewModel() {
        observe(mViewModel.updateUserInfoSuccess, this::handleUpdateUserInfoSuccess)
        observe(mViewModel.failure, this::handleFailure)

        observe(mClassViewModel.failure, this::handleFailure)
        observe(mClassViewModel.requestCreateClassSuccess,this::handleRequestCreateClassSuccess)
        observe(mClassViewModel.requestAllClassSuccess,this::handleRequestAllClassSuccess)
        observe(mClassViewModel.requestAddStudentSuccess,this::handleRequestAddSuccess)

    }
    /**
     * Runs after the student joins a group. It reloads the org's classes, and that success lands
     * in handleRequestAllClassSuccess.
     */
    private fun handleRequestAddSuccess(b: Boolean?) {
        mOrgId?.let {
            mClassViewModel.requestMyClass(it,true)
        }
    }

    /**
     * Ends both add-to-group paths. It closes the progress indicator, tells observers that the
     * student changed (with 0 as the payload when userData is null), and rereads the group list
     * from the contact cache.
     */
    private fun handleRequestAllClassSuccess(bean: ClassListBean?) {
        hideProgress()
        ObservableManager.get().notify("KEY_STUDENT_INFO_CHANGE", userData ?: 0)
        initData()
    }

    /**
     * A created group with a classId gets the student added, which continues through
     * handleRequestAddSuccess. When classId is missing, the elvis branch only reloads the classes,
     * so the flow still ends in handleRequestAllClassSuccess.
     */
    private fun handleRequestCreateClassSuccess(createResult: ClassBriefBean?) {
        createResult?.classId?.let { classId ->
            userData?.userAbsoluteId?.let { userAbsoluteId ->
                mOrgId?.let {
                    mClassViewModel.requestEditClassMembers(it, classId, listOf(ContactBean(contactUserId = userAbsoluteId)),true)
                }
            }
        }?:let {
            mOrgId?.let {
                mClassViewModel.requestMyClass(it,true)
            }
        }

    }

    /**
     * remarkPair holds the new remark name first and the new description second. Each non-null
     * half is written to both the cached contact and userData, so the cache and this screen agree.
     * When mOrgId is null, everything after hideProgress is skipped, including the broadcast and
     * the toast.
     */
    private fun handleUpdateUserInfoSuccess(remarkPair: Pair<String?, String?>?) {
        hideProgress()
        mOrgId?.let {

            val mContactManager = ContactDataBundleManager.getSpecificContactManager(it)
            var obj = mContactManager?.getStudentContactById(userData?.userAbsoluteId)

            remarkPair?.let {
                it.first?.let { remarkName ->
                    obj?.remarkName = remarkName
                    userData?.remarkName = remarkName
                }
                it.second?.let { remarkContent ->
                    obj?.remarkContent = remarkContent
                    userData?.remarkContent = remarkContent
                }


            }
            ObservableManager.get().notify("KEY_STUDENT_INFO_CHANGE", userData ?: 0)

            mTitleView.findViewById<TextView>(R.id.remarkNameTV).text = userData?.userName
            mTitleView.findViewById<TextView>(R.id.remarkContentTV).text = remarkPair?.second
            toast("修改成功")
        }


    }


    /**
     * Both view models send their failures here: the base handling runs first, then
     * handleRequestFailure.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }


    private fun initTitleView() {

        // A blank remark name shows a hint instead of text. The description check uses
        // isNullOrEmpty, so a description of only spaces, such as "  ", is shown as text rather
        // than as a hint.
        var remarkName = userData?.remarkName
        var textView = mTitleView.findViewById<TextView>(R.id.remarkNameTV)
        if (remarkName.isNullOrBlank()){
            textView.text = ""
            textView.hint = "设置备注名"
        }else {
            textView.text = remarkName?.trim()
        }

        var remarkContent = userData?.remarkContent
        var remarkContentTV = mTitleView.findViewById<TextView>(R.id.remarkContentTV)
        if (remarkContent.isNullOrEmpty()){
            remarkContentTV.text = ""
            remarkContentTV.hint = "设置描述信息"
        }else {
            remarkContentTV.text = remarkContent
        }


        //备注名
        mTitleView.findViewById<LinearLayout>(R.id.remarkLayout).setNoDoubleClickCallback {
            // The dialog starts with the current remark. Input that is empty after trimming gets a
            // toast and sends no request. The remark goes in as updateUserInfo's fourth argument,
            // while the description dialog below passes null there and its text as the fifth.
            MyEditDialog(this)
                .setHint(getString(R.string.enter_note))
                .setTitle(getString(R.string.note_name))
                .setDefaultContentText(userData?.remarkName)
                .setEditFinishListener { it ->
                    if (it.trim().isEmpty()) {
                        toast("备注为空")
                        return@setEditFinishListener
                    }
                    userData?.userAbsoluteId?.let { userId ->
                        showProgress()
                        mViewModel.updateUserInfo(mOrgId?:LoginManager.selectOrgId, userId, "1", it)
                    }
                }.show()
        }

        //描述信息
        mTitleView.findViewById<LinearLayout>(R.id.remarkContentLayout).setNoDoubleClickCallback {
            MyEditDialog(this)
                .setHint("请输入描述信息")
                .setTitle("描述信息")
                .setDefaultContentText(userData?.remarkContent)
                .setEditFinishListener { it ->
                    if (it.trim().isEmpty()) {
                        toast("描述信息为空")
                        return@setEditFinishListener
                    }
                    userData?.userAbsoluteId?.let { userId ->
                        showProgress()
                        mViewModel.updateUserInfo(mOrgId?:LoginManager.selectOrgId, userId, "1", null,it)
                    }
                }.show()
        }

        //添加到学习小组
        mTitleView.findViewById<RelativeLayout>(R.id.addStudentToClassBtn).setNoDoubleClickCallback {
            val userAbsoluteId = userData?.userAbsoluteId
            if (userAbsoluteId == null) {
                return@setNoDoubleClickCallback
            }
            // The candidates are the groups the student is not yet in. A missing manager or a null
            // mOrgId gives an empty list.
            var list = mOrgId?.let {
                ContactDataBundleManager.getSpecificContactManager(it)?.getNoInClassListBySyudentUserId(userAbsoluteId)
            }

            if (list == null){
                list = arrayListOf()
            }
            // An Int 0 is inserted at index 0 as the create-a-new-group entry. The completion
            // listener tells it apart from the ClassBriefBean items by type and value, so the list
            // mixes both types.
            list.add(0,0)

            var manager = ClassSelectFragmentManager.newInstance()
            manager.setDataList(list)
                .setOnCompleteListener { dialog, obj ->
                    if (obj is Int && obj == 0){
                        //创建学习小组再添加
                        MyEditDialog(this)
                            .setTitle("创建学习小组")
                            .setHint("请输入学习小组名称")
                            .setEditFinishListener {
                                // Creation continues in handleRequestCreateClassSuccess, which
                                // adds the student once the new group's classId arrives.
                                showProgress()
                                mClassViewModel.requestCreateClass(mOrgId?: LoginManager.selectOrgId, it.trim(), LoginManager.userId)
                            }
                            .show()
                    }else if (obj is ClassBriefBean ){
                        // Choosing an existing group adds the student directly, and success
                        // reaches handleRequestAddSuccess.
                        userData?.userAbsoluteId?.let { userAbsoluteId ->
                            obj.classId?.let { classId ->
                                mOrgId?.let {orgId->
                                    mClassViewModel.requestEditClassMembers(orgId, classId, listOf(ContactBean(contactUserId = userAbsoluteId)),true)
                                }
                            }
                        }
                    }

                    // The selector closes on every choice, including the create entry, whose name
                    // dialog has already been shown by then.
                    dialog.dismiss()
                }
                .show(this,"添加到其他学习小组")
        }
    }



    private fun handleItemViewClick(obj: Any) {

    }
}
