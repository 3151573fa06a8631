/*
 * Shows a paged list of reward withdrawal transactions grouped by day, with pull-to-refresh and
 * load-more. initialize attaches the view model observers first, then builds the list and
 * listeners, then requests the first page. A refresh replaces the adapter's rows through setData,
 * while load-more sends the last loaded transaction's id and appends the reply through
 * setMoreData. Each reply is a Pair whose first flag says whether rows came back; a false flag
 * shows the empty view or turns further loading off.
 */
package com.dalvator.teacher.modules.mine.invite

import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.DividerDecoration
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.mine.bean.WithdrawTransaction
import com.dalvator.teacher.modules.mine.self.TeacherInfoViewModel
import kotlinx.android.synthetic.main.activity_withdraw_detail.*
import org.koin.android.viewmodel.ext.android.viewModel

class WithdrawDetailActivity : BaseActivity() {

    private val mViewModel by viewModel<TeacherInfoViewModel>()
    private lateinit var mAdapter : WithdrawDetailAdapter

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
        refresh()
    }

    private fun initViewModel(){
        observe(mViewModel.mTransactionsForLecturerAggregatedByDayResult, ::setData)
        observe(mViewModel.mMoreTransactionsForLecturerAggregatedByDayResult, ::setMoreData)
        observe(mViewModel.failure, ::handleFailure)
    }

    /**
     * Stops the refresh and load-more indicators on any failure so they do not keep spinning,
     * then hands the error to the shared handler.
     */
    override fun handleFailure(failure: Failure) {
        mRefreshView.stopRefresh(true)
        mRefreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun initView(){
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerDecoration())
        // The adapter holds rows typed as Any, so the list can mix row kinds; loadMore only
        // continues when the last row is a WithdrawTransaction.
        mAdapter = WithdrawDetailAdapter(arrayListOf<Any>(),this)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.removeFooterView()
    }

    private fun initListener(){
        closeBtn.setOnClickListener {
            finish()
        }
        titleTextView.text = "奖励提现明细"
        mRefreshView.setPullRefreshEnable(true)
        mRefreshView.setPullLoadEnable(true)
        mRefreshView.setloadMoreData(true)
        mRefreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener(){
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
        mViewModel.getTransactionsForLecturerAggregatedByDay()
    }

    // The next page is requested from the id of the last loaded transaction
    private fun loadMore(){
        // When the list is empty or ends in a row of another type, no request is sent and
        // load-more is switched off until setloadMoreData(true) is called again.
        val tran = mAdapter.data?.lastOrNull()
        if(tran is WithdrawTransaction){
            mViewModel.getMoreTransactionsForLecturerAggregatedByDay(tran.transaction_id)
        }else{
            mRefreshView.setloadMoreData(false)
        }
    }

    /**
     * The refresh indicator stops even when the result is null. A false flag shows the empty view
     * and disables load-more, because there is no last transaction to page from.
     */
    private fun setData(dataResult: Pair<Boolean, List<Any>>?){
        mRefreshView.stopRefresh(true)
        dataResult?.run {
            if(this.first) {
                mAdapter.setData(this.second)
                mRefreshView.stopLoadMore()
            }else{
                mAdapter.showEmptyView()
                mRefreshView.setloadMoreData(false)
            }
        }
    }

    /**
     * Appends the new page to the existing rows. A false flag means no further page came back, so
     * load-more is disabled while the loaded rows stay in place.
     */
    private fun setMoreData(dataResult: Pair<Boolean, List<Any>>?){
        mRefreshView.stopRefresh(true)
        dataResult?.run {
            if(this.first) {
                mAdapter.addAllData(this.second)
                mRefreshView.stopLoadMore()
            }else{
                mRefreshView.setloadMoreData(false)
            }
        }
    }

    override fun layoutId(): Int  = R.layout.activity_withdraw_detail
}
