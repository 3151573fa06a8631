/*
 * Loads the selected organisation's students through the view model and, once READ_CONTACTS is
 * granted, merges them with the phone's contacts into one list. From that list the user imports
 * contacts as students, either one at a time or all at once. Control runs from initialize to the
 * observers, then requestStudent; its result starts the permission request, and then
 * mergeContacts, whose callback fills the adapter. A progress indicator is shown before each
 * request and hidden on each outcome the code handles. mIsSelectAll and mSingleSelect carry state
 * from a click to the import-success handler.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.dialog.SingleButtonDialog
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.toast
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.utils.ContactUtils
import com.dalvator.common.utils.Logger
import com.dalvator.common.utils.PhoneContacts
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_add_student_from_address_book.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 *   Desc  通过手机通信录增加学生
 */
class AddStudentFromAddressBookActivity : BaseActivity() {

    companion object {
        const val KEY_ORG_ID = "key_org_id"
    }

    val mViewModel: AddressBookViewModel by viewModel()

    private val mAdapter: AddressBookListAdapter by lazy {
        AddressBookListAdapter(arrayListOf(), this)
    }
    private var mOrgId: String? = null
    private var mIsSelectAll = false
    private lateinit var mContactSelector: ContactSelector


    /**
     * Runs before initialize, so the selector and every later import use the selected org id, or
     * "0" when none is selected.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mOrgId = LoginManager.selectOrgId
        mContactSelector = ContactSelector(mOrgId ?: "0")
    }


    override fun initialize() {
        super.initialize()
        // Observers are registered before loadData so that the responses to the first request
        // reach their handlers.
        initViewModel()
        initView()
        loadData()
    }

    private fun initView() {

        titleLayout.setOnBackClickListener {
            finish()
        }

        addressBookRecyclerView.layoutManager = LinearLayoutManager(this)
        addressBookRecyclerView.adapter = mAdapter
        mAdapter.removeFooterView()

        // Only phone strings of exactly 11 characters are imported; any other length just shows a
        // toast. The contact is kept in mSingleSelect so the success handler can mark that row as
        // added.
        mAdapter.setOnItemChildClickListener { v, data ->
            if (data is PhoneContacts) {
                if (data.phone.length == 11) {
                    mSingleSelect = data
                    mIsSelectAll = false
                    importMobileContacts(arrayListOf<PhoneContacts>().also {
                        it.add(data)
                    })
                } else {
                    toast("手机号格式不正确")
                }
            }
        }

        titleLayout.setOnRightBtnClickListener {
            //添加全部
            val datas = arrayListOf<PhoneContacts>()
            // Skips contacts already marked as added and phones whose length is not 11. For
            // example, of three contacts where one is already added and one has a 10-digit number,
            // only one is sent.
            mAdapter.data?.forEach {
                if (it is PhoneContacts) {
                    if (!it.isInsertServiceContacts && it.phone.length == 11) {
                        datas.add(it)
                    }
                }
            }
            if (datas.isEmpty()) {
                toast("没有可以添加的学生")
            } else {
                // A single-contact import clears this flag again, so only an add-all success
                // closes the screen.
                mIsSelectAll = true
                importMobileContacts(datas)
            }
        }
    }


    /**
     * The contact from the latest single import, flagged as added on success so that its row
     * redraws.
     */
    private var mSingleSelect: PhoneContacts? = null

    //添加联系人
    private fun importMobileContacts(datas: ArrayList<PhoneContacts>) {
        showProgress()
        mViewModel.addStudentFromMobileAddressBook(mOrgId ?: "0", datas)
    }


    private fun initViewModel() {
        // A null student list is dropped here and never reaches getStudentSuccess.
        observe(mViewModel.requestStudentListSuccess) { it?.let(::getStudentSuccess) }
        observe(mViewModel.importContactsSuccess, ::handImportContactsSuccess)
        observe(mViewModel.failure, ::handleFailure)
    }


    private fun loadData() {
        showProgress()
        mViewModel.requestStudent(mContactSelector, false)
    }

    private fun handImportContactsSuccess(data: Any?) {
        hideProgress()
        toast("添加成功")
        // Both branches broadcast the same refresh key. After add-all, the activity finishes 500
        // ms later through the main looper. After a single import it stays open and only updates
        // the adapter.
        if (mIsSelectAll) {
            ObservableManager.get().notify("KEY_REFRESH_STUDENT_ADDRESS_BOOK", "")
            Handler(Looper.getMainLooper()).postDelayed({
                finish()
            }, 500)
        } else {
            ObservableManager.get().notify("KEY_REFRESH_STUDENT_ADDRESS_BOOK", "")
            mSingleSelect?.isInsertServiceContacts = true
            mAdapter.notifyDataSetChanged()
        }
    }


    private fun getStudentSuccess(data: List<ContactBean>) {
        Logger.d("getStudentSuccess")
        loadContacts(data)
    }

    /**
     * 获取学生通讯录
     * 获取联系人，合并对比后展示通讯数据
     */
    private fun loadContacts(data: List<ContactBean>) {
        AndPermission.with(this)
            .runtime()
            .permission("android.permission.READ_CONTACTS")
            .onGranted {
                Logger.d("有获取通讯录权限了")
                // Contacts are read only inside the granted callback. A null or empty result ends
                // loading here without calling mergeContacts.
                val allContacts = ContactUtils.getAllContacts(this)
                if (allContacts.isNullOrEmpty()) {
                    hideProgress()
                    Logger.d("通讯录为空")
                    SingleButtonDialog(
                        this,
                        "提示",
                        "你的手机通讯录还是空的哦",
                        getStringExt(R.string.i_know)
                    )
                } else {
                    Logger.d("通讯录不为空")
                    // The merged list comes back through mergeContactsSuccess, which hides
                    // progress and replaces the adapter's data.
                    mViewModel.mergeContacts(allContacts, data, ::mergeContactsSuccess)
                }
            }
            .onDenied {
                hideProgress()
                Logger.d("获取通讯录权限被拒绝")
            }
            .start()
    }

    fun mergeContactsSuccess(data: List<Any>) {
        hideProgress()
        mAdapter.setData(data)
    }


    /**
     * Student loading and contact import both report errors here, so the progress indicator is
     * cleared before the request failure is handled.
     */
    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
    }

    override fun layoutId(): Int {
        return R.layout.activity_add_student_from_address_book
    }

}
