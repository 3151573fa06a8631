/*
 * Shows a paged list of question items fetched through ToolsViewModel, filtered by the type
 * argument, and opens a detail screen when an item child is clicked. initialize registers for the
 * "key_answer_question_done" broadcast, reads the type, wires observers and views, then loads page
 * 1. onDestroyView undoes the registration. Refresh and load-more share mCurrentPage, which
 * decides whether a result replaces or appends to the list and is rolled back on failure.
 */
package com.dalvator.teacher.modules.tool.qa

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.QAListBean
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.tool.ToolsViewModel
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.fragment_qa_list.*

import org.koin.android.viewmodel.ext.android.viewModel

class QAListFragment : BaseFragment(), ObserverFunction<Any> {

    companion object {
        const val KEY_TYPE = "key_type"

        /**
         * Types 1, 2 and 3 map to the filters "0", "1" and null in loadData. Any other value
         * matches no branch, so no request is sent.
         */
        fun newInstance(type: Int): QAListFragment {
            val fragment = QAListFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mType: Int? = null
    private val mViewModel: ToolsViewModel by viewModel()

    private var mCurrentPage = 1
    private val mAdapter: QAAdapter by lazy {
        QAAdapter(mutableListOf(), requireContext())
    }

    override fun layoutId(): Int {
        return R.layout.fragment_qa_list
    }

    override fun initialize(rootView: View) {
        ObservableManager.get().registerObserver("key_answer_question_done", this)
        // getInt returns 0 for a missing key, so a fragment built without a type loads nothing.
        mType = arguments?.getInt(KEY_TYPE) ?: 0
        initViewModel()
        initView()

        // Runs after initView because loadData touches mRefreshView.
        this.loadData()
    }

    private fun initViewModel() {
        mViewModel.run {
            observe(failure, ::handleFailure)
            observe(mUserAnswerQuestions, ::getQuestionListSuccess)
        }
    }

    /* 初始化列表和刷新控件 */
    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter

        mRefreshView.setPullRefreshEnable(true)
        mRefreshView.setPullLoadEnable(true)
        mRefreshView.setloadMoreData(true)

        mRefreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                loadData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMoreData()
            }
        })

        mAdapter.setOnItemChildClickListener { _, itemData ->
            if (itemData is QAListBean) {
                Navigator.showQADetailActivity(requireActivity(), itemData.qid)
            }
        }
    }

    private fun loadData() {
        // Re-enables load-more, which a short earlier page may have turned off.
        mRefreshView.setloadMoreData(true)
        mCurrentPage = 1
        when (mType ?: 1) {
            1 -> mViewModel.getUserAnsweredQuestions(mCurrentPage, "0")
            2 -> mViewModel.getUserAnsweredQuestions(mCurrentPage, "1")
            3 -> mViewModel.getUserAnsweredQuestions(mCurrentPage, null)
        }
    }


    private fun loadMoreData() {
        // Advances before the request, for example from 2 to 3. handleFailure moves it back if the
        // request fails.
        mCurrentPage++
        when (mType ?: 1) {
            1 -> mViewModel.getUserAnsweredQuestions(mCurrentPage, "0")
            2 -> mViewModel.getUserAnsweredQuestions(mCurrentPage, "1")
            3 -> mViewModel.getUserAnsweredQuestions(mCurrentPage, null)
        }
    }


    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
        // Undoes a failed load-more so the next attempt asks for the same page. The counter never
        // drops below 1.
        if (mCurrentPage > 1) {
            mCurrentPage--
        }
        mRefreshView.stopRefresh()
        mRefreshView.stopLoadMore()
    }

    private fun getQuestionListSuccess(mDatas: List<QAListBean>?) {
        // A value of 1 marks a refresh result, which replaces the list instead of appending to it.
        if (mCurrentPage == 1) {
            mRefreshView.stopRefresh()
            if (mDatas.isNullOrEmpty()) {
                mAdapter.showEmptyView()
            } else {
                mAdapter.setData(mDatas)
                // A page holds up to 20 items, so 15 items means the last page was reached.
                if (mDatas.size < 20) {
                    mRefreshView.setloadMoreData(false)
                }
            }
        } else {
            // A null list counts as 0 items, which also ends paging.
            if ((mDatas?.size ?: 0) < 20)
                mRefreshView.setloadMoreData(false)
            else
                mRefreshView.stopLoadMore()
            mAdapter.addAllData(mDatas)
        }
    }

    override fun onDestroyView() {
        // Pairs with the registration in initialize, so broadcasts stop once the view is gone.
        ObservableManager.get().removeObserver(this)
        super.onDestroyView()

    }
    /**
     * Only the answered-question key is handled, and it reloads from page 1.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "key_answer_question_done" -> {
                Logger.d("我收到了otto 开始刷新啦啦啦啦")
                this.loadData()
            }
        }
    }

}
