/*
 * Lets the user pick teachers or students from the address book, or pick entries to remove,
 * working against the shared UserSelectManager instance that holds the mode, the title and the
 * running selection list. At startup the activity wires view-model observers, builds a horizontal
 * preview of selected contacts and a vertical list of candidates, then loads candidates for the
 * mode. Loaded lists pass through getUserSuccess, which marks each contact against the manager
 * before display. Clicks in either list change the manager's selection and redraw the adapters.
 * The title buttons and the back press end the session with complete or cancel. Dialogs for adding
 * a contact send search, register and add requests, and their results come back through the
 * observers.
 */
package com.dalvator.teacher.modules.mine.addressbook.select

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.panel.AddStudentDialog
import com.dalvator.teacher.modules.mine.addressbook.panel.AddTeacherDialog
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import kotlinx.android.synthetic.main.activity_user_select.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 选人界面
 * 按需求通讯录里面获取老师/学生
 */
class UserSelectActivity : BaseActivity() {

    val mViewModel by viewModel<AddressBookViewModel>()
    private var addStudentDialog: AddStudentDialog? = null
    private var addTeacherDialog: AddTeacherDialog? = null
    /**
     * True only in TEACHER mode; it picks which add dialog the add button opens and which dialog
     * receives search results.
     */
    private var mIsTeacher = false

    private lateinit var mPreRecyclerViewAdapter: UserSelectPreviewListAdapter
    private lateinit var mStuListRecyclerViewAdapter: UserSelectListAdapter

    private lateinit var mSelectManager: UserSelectManager
    /**
     * Holds the organisation id from LoginManager; refreshData loads candidates with this
     * selector, and the add requests send its orgId.
     */
    private var mContactSelector: ContactSelector = ContactSelector(LoginManager.getSelectOrgId())

    override fun layoutId() = R.layout.activity_user_select

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // With no active manager there is nothing to select for, so the screen closes at once.
        val selectManager = UserSelectManager.instance
        if (selectManager == null) {
            finish()
        } else {
            mSelectManager = selectManager
            mIsTeacher = mSelectManager.mode == UserSelectManager.Mode.TEACHER
        }
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        refreshData()
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)

        // Teacher and student loads share one handler, so both go through the same selection
        // marking.
        observe(mViewModel.getTeacherListSuccess, ::getUserSuccess)
        observe(mViewModel.requestStudentListSuccess, ::getUserSuccess)
        observe(mViewModel.searchUserSuccess, ::handleSearchUserSuccess)
        observe(mViewModel.registerUserSuccess, ::handleRegisterSuccess)
        observe(mViewModel.addUserSuccess, ::handleAddUserSuccess)
        observe(mViewModel.addUserFailure, ::handleRequestFailure)
    }

    /**
     * Stops both refresh indicators so a failed load does not leave the spinner running, then
     * passes the failure on.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun getUserSuccess(list: List<ContactBean>?) {
        refreshView.stopRefresh()
        // For each contact, isSelect shows whether the manager already holds it, and
        // isCanLocalSelect whether it may be picked; a null list skips this and goes to the
        // adapter as is.
        list?.forEach {
            it.apply {
                isSelect = mSelectManager.isAlreadySelected(it)
                isCanLocalSelect = mSelectManager.isCanSelect(it)
            }
        }

        mStuListRecyclerViewAdapter.setData(list)
    }

    fun refreshData() {
        when (mSelectManager.mode) {
            UserSelectManager.Mode.TEACHER -> {//老师列表
                mViewModel.refreshTeacher(mContactSelector)
            }

            UserSelectManager.Mode.STUDENT -> {//学生列表
                mViewModel.requestStudent(mContactSelector)
            }

            // REMOVE mode makes no request and shows the manager's removeDataList through
            // getUserSuccess, so those entries are marked the same way.
            UserSelectManager.Mode.REMOVE -> {//删除学生，老师
                getUserSuccess(mSelectManager.removeDataList)
            }
        }
    }

    private fun initView() {
        titleView.setTitle(mSelectManager.titleStr)
        // The right button commits the selection through complete and the left button discards it
        // through cancel; both then close the screen.
        titleView.setOnRightBtnClickListener {
            mSelectManager.complete()
            finish()
        }
        titleView.setLeftTextViewClickListener {
            mSelectManager.cancel()
            finish()
        }
        // Adding contacts is offered only when picking; in REMOVE mode the add row is hidden.
        if (mSelectManager.mode != UserSelectManager.Mode.REMOVE) {
            addUserLayout.beVisible()
            addUserLayout.setNoDoubleClickCallback {
                if (mIsTeacher) {
                    addTeacher()
                } else {
                    addStudent()
                }
            }
        } else {
            addUserLayout.beGone()
        }

        val manager = LinearLayoutManager(applicationContext)
        manager.orientation = LinearLayoutManager.HORIZONTAL

        previewRecycleView.layoutManager = manager
        // The preview adapter is built on the manager's selectList, so calling
        // notifyDataSetChanged after select or disSelect shows the current selection.
        mPreRecyclerViewAdapter = UserSelectPreviewListAdapter(
            mSelectManager.selectList,
            applicationContext
        )
        mPreRecyclerViewAdapter.setOnItemClickListener(::handlePreListItemViewClick)
        mPreRecyclerViewAdapter.removeFooterView()
        previewRecycleView.adapter = mPreRecyclerViewAdapter

        refreshView.setPullRefreshEnable(true)
        // Load-more is turned off, so onLoadMore stays empty, and pull-to-refresh repeats
        // refreshData.
        refreshView.setPullLoadEnable(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })
        recycleView.layoutManager = LinearLayoutManager(applicationContext)
        // Starts empty; getUserSuccess fills it once data arrives.
        mStuListRecyclerViewAdapter = UserSelectListAdapter(
            emptyList(),
            applicationContext,
            mSelectManager
        )
        mStuListRecyclerViewAdapter.setOnItemClickListener(::handleListItemViewClick)
        recycleView.adapter = mStuListRecyclerViewAdapter
    }

    private fun handleListItemViewClick(any: Any) {
        if (any is ContactBean) {
            val bean = any as ContactBean
            // isSelect is taken as the state to apply: true adds the contact through select, and
            // false removes it through disSelect.
            if (bean.isSelect) {
                mSelectManager.select(bean)
            } else {
                mSelectManager.disSelect(bean)
            }
            mPreRecyclerViewAdapter.notifyDataSetChanged()
            val selectList = mSelectManager.selectList
            // Keeps the newest pick in view: with 3 selected, the preview scrolls to position 2.
            if (!selectList.isNullOrEmpty()) {
                //预览列表自动移动到最后一个界面
                previewRecycleView.scrollToPosition(mSelectManager.selectList
                    .size - 1)
            }
        }
    }

    private fun handlePreListItemViewClick(any: Any) {
        if (any is ContactBean) {
            val bean = any as ContactBean
            // Clearing the flag lets the main list, redrawn below, show the contact as unselected
            // where it holds this same object.
            bean.isSelect = false
            mSelectManager.disSelect(bean)
            mPreRecyclerViewAdapter.notifyDataSetChanged()
            mStuListRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    private fun handleSearchUserSuccess(info: UserBriefInfoBean?) {
        // A search result goes only to the dialog of the current mode, and only while that dialog
        // is showing; otherwise it is dropped.
        if (mIsTeacher) {
            if (null != addTeacherDialog && addTeacherDialog!!.isShowing()) {
                addTeacherDialog?.showSearchInfo(info)
            }
        } else {
            if (null != addStudentDialog && addStudentDialog!!.isShowing) {
                addStudentDialog?.showSearchInfo(info)
            }
        }
    }

    private fun addStudent() {
        addStudentDialog = AddStudentDialog(this, mContactSelector.orgId)
        addStudentDialog!!.setSearchListener {
            // A number of any length other than 11 shows an error toast and sends no search.
            if (it.length != 11) {
                ToastUtils.showToast(R.string.error_wrong_phone_num)
            } else {
                mViewModel.searchStudent(it)
            }
        }.setRegisterListener { phone, name ->
            mViewModel.registerStudent(phone, name)
        }.setAddListener { userId, remark ->
            if (!userId.isNullOrEmpty()) {
                mViewModel.requestAddStudentToMyContact(mContactSelector.orgId, userId, remark)
            }
        }.show()
    }

    private fun addTeacher() {
        addTeacherDialog = AddTeacherDialog(this)
        addTeacherDialog!!.setSearchListener {
            mViewModel.searchStudent(it)
        }.setAddListener { userId, remark ->
            if (!userId.isNullOrEmpty()) {
                mViewModel.requestAddTeacherToMyContact(mContactSelector.orgId, userId, remark)
            }
        }.show()
    }

    /**
     * first carries the remark and second the registered user; a null pair shows a failure toast,
     * while a null user adds nothing.
     */
    private fun handleRegisterSuccess(param: Pair<String, UserBriefInfoBean?>?) {
        if (null == param) {
            ToastUtils.showToast(getString(R.string.register_failed))
        } else {
            param.let {
                val remark = it.first
                val userInfoBean = it.second
                if (null != userInfoBean) {
                    // A newly registered user is added as a student, since only the student dialog
                    // offers registration.
                    mViewModel.requestAddStudentToMyContact(
                        mContactSelector.orgId,
                        userInfoBean.userId,
                        remark
                    )
                }
            }
        }
    }

    private fun handleAddUserSuccess(isAdd: Boolean?) {
        // A null result is ignored; any other value shows a toast and reloads the list so the new
        // contact appears.
        if (isAdd == null) {
            return
        }
        ToastUtils.showToast("添加成功")
        refreshData()
    }

    override fun onBackPressedSupport() {
        // The back press discards the selection, as the left title button does, before the usual
        // back handling.
        mSelectManager.cancel()
        super.onBackPressedSupport()
    }

}
