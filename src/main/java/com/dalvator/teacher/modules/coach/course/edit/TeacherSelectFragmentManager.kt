/*
 * Shows a dialog listing organization members and passes the member the user taps to a
 * caller-supplied listener. The caller creates it with newInstance, chains setOnCompleteListener
 * and setIsShowAllItem, then calls show. initialize first subscribes to OrgViewModel's success and
 * failure LiveData, then builds the list, then requests page 1. Each successful page is appended
 * to mArrayOfUser and pushed to TeacherSelectListAdapter, and every full page triggers the next
 * request on its own, so the whole member list loads without user paging.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import com.dalvator.teacher.modules.org.OrgUserBean
import com.dalvator.teacher.modules.org.OrgViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import java.util.Collections

/**
 * 选择老师列表
 */
class TeacherSelectFragmentManager : BaseFragmentDialog() {
    /**
     * Koin supplies this view model; it provides requestOrgMembers and the success and failure
     * LiveData observed in initViewModel.
     */
    private val mViewModel: OrgViewModel by viewModel()

    private lateinit var mRecyclerViewAdapter: TeacherSelectListAdapter

    private var mList: List<Any>? = null

    //界面上显示的列表
    var mArrayOfUser: ArrayList<OrgUserBean> = arrayListOf()
    /**
     * Receives this dialog and the chosen member; while it is null, taps on rows and on the header
     * do nothing.
     */
    private var mCompleteListener: ((TeacherSelectFragmentManager, OrgUserBean) -> Unit)? = null

    /**
     * Default title, replaced by the argument to show before the view is built.
     */
    private var mTitleStr: String = "切换到机构老师"
    /**
     * Read only in initView, so it must be set before the dialog's view is created.
     */
    private var mIsShowAllItem: Boolean = false

    companion object {
        fun newInstance(): TeacherSelectFragmentManager {
            return TeacherSelectFragmentManager()
        }
    }

    override fun layoutId(): Int {
        return R.layout.panel_user_select_with_class
    }

    /**
     * Dialog height is the screen content height minus 30dp converted to pixels.
     */
    override fun contentHeight(): Int {
        return DisplayUtils.getContentHeightOutStatusAndStatus(requireContext())
            .minus(DisplayUtils.dp2px(requireContext(), 30f))
    }

    /**
     * initView must assign the lateinit adapter before any success callback reaches
     * handleRequestOrgMemberSuccess.
     */
    override fun initialize(view: View) {
        super.initialize(view)
        initViewModel()
        initView(view)
        initData()
    }

    /**
     * Page 1 means the next success replaces the list instead of appending to it.
     */
    private var mCurrentPage = 1

    /**
     * Always requests 100 members per page with the same fixed id list.
     */
    private fun initData() {
        mViewModel.requestOrgMembers(arrayListOf(14, 16, 1, 3), mCurrentPage, 100)
    }

    private fun initViewModel() {
        observe(mViewModel.requestOrgMembersSuccess, ::handleRequestOrgMemberSuccess)
        observe(mViewModel.failure, ::handleFailure)
    }

    /**
     * If 230 members exist, pages of 100, 100 and 30 arrive, the list grows to 230, and the
     * 30-item page stops the chain.
     */
    private fun handleRequestOrgMemberSuccess(list: List<OrgUserBean>?) {
        if (mCurrentPage == 1) {
            mArrayOfUser.clear()
        }
        if (!list.isNullOrEmpty()) {
            mArrayOfUser.addAll(list)
        }
        mRecyclerViewAdapter.setData(mArrayOfUser)

        // a full page of 100 means there may be more members to load
        list?.let {
            if (it.isNotEmpty() && it.size >= 100) {
                mCurrentPage++
                initData()
            }
        }
    }

    /**
     * Runs the base failure handling first, then the request-specific handling.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        handleRequestFailure(failure)
    }

    private fun initView(view: View) {
        requireView().findViewById<TextView>(R.id.title_textView).text = mTitleStr

        requireView().findViewById<TextView>(R.id.cancelBtn).setNoDoubleClickCallback {
            dismiss()
        }
        // Pull-to-refresh and load-more stay off because the success handler drives paging itself.
        requireView().findViewById<MyRefreshView>(R.id.refreshView).apply {
            setPullRefreshEnable(false)
        }
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setPullLoadEnable(false)
        requireView().findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)

        val rvItems = view.findViewById<RecyclerView>(com.dalvator.wuyiteacher.R.id.recycleView)
        rvItems.layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.VERTICAL
        }
        // Starts with an empty list; real data arrives through setData after each page.
        mRecyclerViewAdapter = TeacherSelectListAdapter(Collections.emptyList<Any>(), requireContext())
        // Only OrgUserBean rows reach the listener; other item types are ignored.
        mRecyclerViewAdapter.setOnItemClickListener {
            when (it) {
                is OrgUserBean -> {
                    mCompleteListener?.invoke(this, it)
                }
                else -> {}
            }
        }
        mRecyclerViewAdapter.removeFooterView()
        rvItems.adapter = mRecyclerViewAdapter

        // The optional header row represents the whole group rather than one member.
        if (mIsShowAllItem) {
            val allHeader = mRecyclerViewAdapter.setHeaderView(
                R.layout.item_all_teacher_of_teacher_select_list,
                rvItems
            )
            allHeader.setNoDoubleClickCallback {
                // A bean built from null is passed for the header, so the listener can tell this
                // choice apart from a real member.
                mCompleteListener?.invoke(this, OrgUserBean(null))
            }
        }
    }

    /**
     * Stores the title before showing, because initView reads it when the view is created.
     */
    fun show(activity: FragmentActivity, titleStr: String) {
        this.mTitleStr = titleStr
        super.show(activity.supportFragmentManager, "TeacherSelectFragmentManager")
    }

    /**
     * Returns this so the calls can be chained before show.
     */
    fun setOnCompleteListener(listener: (TeacherSelectFragmentManager, OrgUserBean) -> Unit): TeacherSelectFragmentManager {
        this.mCompleteListener = listener
        return this
    }

    fun setIsShowAllItem(isShowAllItem: Boolean): TeacherSelectFragmentManager {
        this.mIsShowAllItem = isShowAllItem
        return this
    }
}
