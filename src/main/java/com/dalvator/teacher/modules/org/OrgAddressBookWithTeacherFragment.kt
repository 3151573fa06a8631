/*
 * Loads every organisation member into a teacher list by requesting pages of 100 from
 * OrgViewModel, one after another. The observers are registered before the first request so that
 * results reach handleRequestOrgMemberSuccess. That handler adds each page to mArrayOfUser,
 * refreshes the adapter, and asks for the next page whenever a full page comes back.
 * Pull-to-refresh and load-more are turned off, so paging is driven only by the result handler.
 */
package com.dalvator.teacher.modules.org

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.coach.course.edit.TeacherSelectListAdapter
import java.util.Collections
import kotlinx.android.synthetic.main.fragment_org_teacher_address_book.*
import org.koin.android.viewmodel.ext.android.getViewModel

/***
 * 机构老师列表
 */
class OrgAddressBookWithTeacherFragment: BaseFragment() {

    companion object {
        fun newInstance(): OrgAddressBookWithTeacherFragment {
            return OrgAddressBookWithTeacherFragment()
        }
    }

    override fun layoutId(): Int = R.layout.fragment_org_teacher_address_book
    private lateinit var mRecyclerViewAdapter: TeacherSelectListAdapter
    private val mViewModel by lazy { getViewModel<OrgViewModel>() }
    /**
     * A 1-based page number; it stays advanced after loading ends.
     */
    private var mCurrentPage = 1
    /**
     * Collects members from all pages; the adapter is given this list after each page.
     */
    var mArrayOfUser = ArrayList<OrgUserBean>()

    override fun initialize(rootView: View) {
        super.initialize(rootView)

        // Observers come before initData so the first response is not missed.
        initViewModel()
        initView()
        initData()
    }

    private fun initView() {
        refreshView.setPullRefreshEnable(false)
        refreshView.setPullLoadEnable(false)
        refreshView.setloadMoreData(false)

        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.VERTICAL
        recycleView.layoutManager = layoutManager
        mRecyclerViewAdapter = TeacherSelectListAdapter(Collections.emptyList(), requireContext())
        mRecyclerViewAdapter.setOnItemClickListener {

        }
        mRecyclerViewAdapter.removeFooterView()
        recycleView.adapter = mRecyclerViewAdapter
    }

    private fun initData() {
        // Page size 100 is the same number the success handler treats as a full page.
        mViewModel.requestOrgMembers(ArrayList(), mCurrentPage, 100)
    }

    /***
     * 页面逻辑
     */
    private fun initViewModel() {
        observe(mViewModel.requestOrgMembersSuccess) {
            handleRequestOrgMemberSuccess(it)
        }
        observe(mViewModel.failure) { handleFailure(it) }
    }

    private fun handleRequestOrgMemberSuccess(m: List<OrgUserBean>?) {
        // Only page 1 clears the list; later pages append to it.
        if (mCurrentPage == 1) {
            mArrayOfUser.clear()
        }
        if (!m.isNullOrEmpty()) {
            mArrayOfUser.addAll(m)
        }

        mRecyclerViewAdapter.setData(mArrayOfUser)
        // a full page of 100 means more members may follow
        if (!m.isNullOrEmpty() && m.size >= 100) {
            // Example: with 250 members the pages return 100, 100 and 50, the list grows to 100,
            // 200 and then 250, and the short page stops the loop. With exactly 200, a third
            // request returns empty and stops it.
            mCurrentPage ++
            initData()
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // The page counter is left as it is, so a later initData call asks for the same page
        // again.
        handleRequestFailure(failure)
    }
}
