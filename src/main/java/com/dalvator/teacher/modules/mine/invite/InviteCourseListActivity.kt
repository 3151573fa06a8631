/*
 * Shows a lecturer's invitation course earnings as a paged list under a header that holds the
 * total reward and course count. initialize wires the view-model observers first, then the views
 * and pull listeners, and only then starts the first load, so the results from that load already
 * have observers. Pull-down calls refresh and pull-up calls loadMore. The view model answers
 * through separate first-page and next-page results, and pageNumber tracks the last page requested
 * across both paths and failures.
 */
package com.dalvator.teacher.modules.mine.invite

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.bean.InviteTransactionsResult
import com.dalvator.teacher.modules.mine.bean.TransactionsBean
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import kotlinx.android.synthetic.main.activity_invite_class_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

class InviteCourseListActivity : BaseActivity() {
    private val mViewModel:TeacherInfoViewModel by viewModel()

    private lateinit var mHeadView: InviteCourseHeaderView
    private val mList: ArrayList<TransactionsBean> = arrayListOf()
    private lateinit var mAdapter: InviteCourseListAdapter

    /**
     * Last page requested: reset to 1 by refresh, raised before each load-more request and lowered
     * again on failure.
     */
    private  var pageNumber = 1

    override fun layoutId(): Int {
        return R.layout.activity_invite_class_detail
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
        refresh()
    }

    private fun initViewModel() {
        // First-page and next-page results go to different handlers: setData replaces the list,
        // while setMoreData appends to it.
        observe(mViewModel.mInviteTransactionsResult, ::setData)
        observe(mViewModel.mInviteTransactionsMoreResult, ::setMoreData)
        observe(mViewModel.failure, ::handleFailure)
    }

    override fun handleFailure(failure:Failure?) {
        // Both indicators are stopped because a failure may answer either a refresh or a
        // load-more.
        inviteRefreshView.stopRefresh(true)
        inviteRefreshView.stopLoadMore()
        handleRequestFailure(failure)
        // Rolls back the increment made in loadMore. A failure on page 3 sets pageNumber back to
        // 2, so the next pull-up asks for page 3 again.
        if (pageNumber > 1) pageNumber--
    }

    private fun initView(){
        mHeadView = InviteCourseHeaderView(this)
        inviteHistoryListView.layoutManager = LinearLayoutManager(this)
        mAdapter = InviteCourseListAdapter(mList,this)
        inviteHistoryListView.adapter = mAdapter
        inviteHistoryListView.layoutManager = LinearLayoutManager(this)
        //添加头部
        mAdapter.addHeader(mHeadView)
        mAdapter.removeFooterView()
    }

    private fun initListener(){
        closeBtn.setOnClickListener { finish() }

        titleTextView.setText(R.string.invite_class_detail_title)


        inviteRefreshView.setPullRefreshEnable(true)
        inviteRefreshView.setPullLoadEnable(true)
        // Load-more starts enabled; setData or setMoreData turn it off once a short page arrives.
        inviteRefreshView.setloadMoreData(true)
        inviteRefreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {

            override fun onRefresh(isPullDown: Boolean) {
                super.onRefresh(isPullDown)
                refresh()
            }

            override fun onLoadMore(isSilence: Boolean) {
                super.onLoadMore(isSilence)
                loadMore()
            }
        })
    }

    private fun refresh(){
        pageNumber = 1
        // The first page is fetched without a page number; only loadMore passes one.
        mViewModel.getTransactionsForLecturer()
    }

    private fun loadMore(){
        // Incremented before the request so the call asks for the next page, for example 2 right
        // after a refresh.
        pageNumber += 1
        mViewModel.loadMoreTransactionsForLecturer(pageNumber)
    }
    private fun setData(dataResult: InviteTransactionsResult?) {
        inviteRefreshView.stopRefresh(true)
        if (dataResult != null) {
            // Header totals are only written on a first-page result, so loading more pages leaves
            // them unchanged.
            mHeadView.findViewById<TextView>(R.id.classRewardText).text = MoneyFormatUtils.moneyFormat(dataResult.total_amount)
            mHeadView.findViewById<TextView>(R.id.inviteUserCountText).text = "已上" + dataResult.count+"节课(学生人数大于等于1人的课)"
            mList.clear()
            mList.addAll(dataResult.transactions)
            mAdapter.notifyDataSetChanged()
            // A page of 20 or more rows means more may follow, so load-more is only finished and
            // stays enabled. A page of 15 rows turns load-more off.
            if (dataResult.transactions?.isNotEmpty() == true && dataResult.transactions.size >= 20) {
                inviteRefreshView.stopLoadMore()
            } else {
                inviteRefreshView.setloadMoreData(false)
            }
        }
    }


    private fun setMoreData(dataResult: InviteTransactionsResult?) {
        inviteRefreshView.stopRefresh(true)
        if (dataResult != null) {
            // Appends rather than clears, keeping the rows of earlier pages in place.
            mList.addAll(dataResult.transactions)
            mAdapter.notifyDataSetChanged()
            if (dataResult.transactions?.isNotEmpty() == true && dataResult.transactions.size >= 20) {
                inviteRefreshView.stopLoadMore()
            } else {
                inviteRefreshView.setloadMoreData(false)
            }
        }
    }


}
