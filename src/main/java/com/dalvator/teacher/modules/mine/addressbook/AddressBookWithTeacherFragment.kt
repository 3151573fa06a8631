/*
 * Shows a pull-to-refresh list of one organization's teacher contacts and lets the user search for
 * a teacher and add them through a dialog. initialize resolves the organization id, registers for
 * a broadcast refresh key, binds the ViewModel streams to handlers, builds the list and then
 * requests data. Pull-to-refresh, a successful add and the broadcast key all reload through
 * refreshData. The dialog field is shared by addPerson, which creates it, and the search handler,
 * which fills it.
 */
package com.dalvator.teacher.modules.mine.addressbook

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.ToastUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactBean
import com.dalvator.teacher.modules.mine.addressbook.bean.ContactSelector
import com.dalvator.teacher.modules.mine.addressbook.data.AddressBookViewModel
import com.dalvator.teacher.modules.mine.addressbook.panel.AddTeacherDialog
import com.dalvator.teacher.modules.mine.bean.UserBriefInfoBean
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.fragment_address_book.*

import org.koin.android.viewmodel.ext.android.viewModel

class AddressBookWithTeacherFragment : BaseFragment(), ObserverFunction<Any> {

    val mViewModel by viewModel<AddressBookViewModel>()

    private lateinit var mRecyclerViewAdapter: AddressBookListAdapter

    private lateinit var mOrgId: String
    private lateinit var mUserSelector: ContactSelector

    private var addTeacherDialog: AddTeacherDialog? = null

    override fun layoutId(): Int = R.layout.fragment_address_book


    override fun initialize(rootView: View) {
        // Falls back to the organization selected at login when no arguments were set; this must
        // run before mUserSelector is built and before any request reads mOrgId.
        mOrgId = arguments?.getString(KEY_ORG_ID) ?: LoginManager.getSelectOrgId()
        mUserSelector = ContactSelector(mOrgId)
        // Paired with removeObserver in onDestroyView; while registered, any post of this key
        // reloads the list through observerFunction.
        ObservableManager.get().registerObserver("KEY_REFRESH_TEACHER_ADDRESS_BOOK", this)
        initViewModel()
        initView()
        refreshData()
    }

    private fun initViewModel() {
        observe(mViewModel.getTeacherListSuccess, ::getTeacherSuccess)
        observe(mViewModel.getContactListFailure, ::handleContactFailure)

        observe(mViewModel.searchUserSuccess, ::handleSearchUserSuccess)
        // Both general failures and add failures land in handleFailure, which also stops the
        // refresh and load-more indicators.
        observe(mViewModel.failure, ::handleFailure)

        observe(mViewModel.addUserSuccess, ::handleAddUserSuccess)
        observe(mViewModel.addUserFailure, ::handleFailure)
    }

    fun refreshData() {
        mViewModel.refreshTeacher(mUserSelector)
    }

    private fun initView() {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {

            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore(isSlience: Boolean) {
            }
        })

        addressBookRecyclerView.layoutManager = LinearLayoutManager(context)
        //关联adapter
        mRecyclerViewAdapter = AddressBookListAdapter(emptyList(), mActivity)
        //item 布局的点击事件
        mRecyclerViewAdapter.setOnItemClickListener {
            // Only ContactBean items open the edit profile screen; other item types do nothing on
            // click.
            when (it) {
                is ContactBean -> {
                    Navigator.showEditProfileActivity(mActivity, mOrgId, it, true)
                }
            }
        }
        addressBookRecyclerView.adapter = mRecyclerViewAdapter
    }

    private fun handleContactFailure(failure: Failure?) {
        handleRequestFailure(failure)
    }

    private fun getTeacherSuccess(t: List<ContactBean>?) {
        // The spinner is stopped before the branch, so it ends for both an empty and a filled
        // result.
        refreshView.stopRefresh()
        // A null or empty list shows the empty view without calling setData, so the adapter keeps
        // whatever rows it had.
        if (t.isNullOrEmpty()) {
            emptyView.showEmpty(R.drawable.icon_no_friend, "暂无老师")
        } else {
            mRecyclerViewAdapter.setData(t)
            emptyView.beGone()
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun handleAddUserSuccess(isSuccess: Boolean?) {
        // A null result returns with no toast and no reload.
        isSuccess ?: return
        ToastUtils.showToast("添加成功")
        refreshData()
    }

    private fun handleSearchUserSuccess(bean: UserBriefInfoBean?) {
        // Search results are dropped when no dialog was created or it is no longer showing.
        addTeacherDialog?.let { dialog ->
            if (dialog.isShowing()) {
                dialog.showSearchInfo(bean)
            }
        }
    }

    fun addPerson() {
        // Each call builds a new dialog and replaces the field, so later search results go only to
        // the latest dialog.
        addTeacherDialog = AddTeacherDialog(requireActivity())
        addTeacherDialog!!.setSearchListener {
            mViewModel.searchStudent(it)
        }.setAddListener { id, remark ->
            if (!id.isNullOrEmpty()) {
                mViewModel.requestAddTeacherToMyContact(mOrgId, id, remark)
            }
        }.show()
    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_REFRESH_TEACHER_ADDRESS_BOOK" -> refreshData()
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering here stops refresh broadcasts from touching views that are being torn
        // down.
        ObservableManager.get().removeObserver(this)
        super.onDestroyView()
    }

    companion object {

        const val KEY_ORG_ID = "key_org_id"

        /**
         * Stores orgId under KEY_ORG_ID, which initialize reads back before falling back to the
         * login selection.
         */
        fun newInstance(orgId: String) = AddressBookWithTeacherFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_ORG_ID, orgId)
            }
        }
    }
}
