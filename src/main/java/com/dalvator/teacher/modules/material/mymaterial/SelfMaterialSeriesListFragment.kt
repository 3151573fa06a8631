/*
 * Shows a paged list of the logged-in user's series materials in a recycler view with
 * pull-to-refresh and load-more, with data fetched through the view model. initialize registers
 * for edit notifications, wires the observers, builds the view, then requests the first page.
 * mCurrentPage counts the pages already loaded: initData resets it to 0, each success increments
 * it, and every request asks for mCurrentPage + 1. The success and failure handlers use this
 * counter to tell a refresh from a load-more. A refresh also follows creating a series or
 * receiving a "KEY_MATERIAL_SERIES_EDIT" notification.
 */
package com.dalvator.teacher.modules.material.mymaterial

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.modules.material.detail.seriesdetail.MaterialSeriesBaseInfoEditManager

import kotlinx.android.synthetic.main.fragment_self_material_series_list.view.*

import org.koin.android.viewmodel.ext.android.getViewModel

/**
 * 系列资料列表
 */
class SelfMaterialSeriesListFragment : BaseFragment(), ObserverFunction<Any> {
    private val mViewModel by lazy { getViewModel<MaterialViewModel>() }

    /**
     * Assigned in initView; it is lateinit, so any access before initView runs throws.
     */
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter

    /**
     * 当前页面index
     */
    private var mCurrentPage = 0

    override fun layoutId() = R.layout.fragment_self_material_series_list

    /**
     * Observers are wired before initData issues the first request, so its response has a handler.
     */
    override fun initialize(rootView: View) {
        super.initialize(rootView)
        ObservableManager.get().registerObserver("KEY_MATERIAL_SERIES_EDIT", this)
        initViewModel()
        initView()
        initData()
    }

    /**
     * Load-more is re-enabled because an earlier last page may have disabled it. The counter reset
     * makes the next success count as page 1, which replaces the list instead of appending.
     */
    private fun initData() {
        view!!.refreshView.setloadMoreData(true)
        mCurrentPage = 0
        mViewModel.requestSeriesMaterials(LoginManager.getUserId(), mCurrentPage + 1)
    }


    private fun initView() {
        view!!.createBtn.setNoDoubleClickCallback {
            // After a new series is created, the list reloads from page 1.
            MaterialSeriesBaseInfoEditManager(requireActivity()).setOnCompleteListener {
                initData()
            }.show()
        }
        view!!.refreshView.setPullRefreshEnable(true)
        view!!.refreshView.setPullLoadEnable(true)
        view!!.refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSilence: Boolean) {
                loadMore()
            }
        })
        view!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mRecycleViewAdapter = MaterialCommonListAdapter(mutableListOf(), requireContext(), false)
        mRecycleViewAdapter.setOnItemClickListener(::handleItemViewClick)
        view!!.recyclerView.adapter = mRecycleViewAdapter
    }

    /**
     * mCurrentPage only advances on success, so a failed load-more asks for the same page again.
     */
    private fun loadMore() {
        mViewModel.requestSeriesMaterials(LoginManager.getUserId(), mCurrentPage + 1)
    }

    /**
     * Clicks on items that are not MaterialBriefBean are ignored.
     */
    private fun handleItemViewClick(data: Any) {
        if (data !is MaterialBriefBean) {
            return
        }
        MaterialNavigator.showMaterialDetail(requireActivity(), data, true)
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMyAllMaterialSuccess, ::handleReqMyAllMaterialSuc)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // A counter of 0 means the first page failed, because initData resets it even on refresh.
        // In that case the refresh spinner stops and load-more is turned off. Otherwise only the
        // load-more spinner stops.
        if (mCurrentPage == 0) {
            view!!.refreshView.stopRefresh()
            view!!.refreshView.setloadMoreData(false)
        }else{
            view!!.refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)
    }

    private fun handleReqMyAllMaterialSuc(allMaterialBean: MaterialBriefListBean?) {
        // For example, after a refresh the counter goes from 0 to 1 and the data replaces the
        // list. A later load-more moves it to 2 and appends.
        mCurrentPage++
        if (mCurrentPage == 1){
            view!!.refreshView.stopRefresh()
            mRecycleViewAdapter.setData(allMaterialBean?.materials)
            // count is the server's total. If it differs from the size of page 1, the handler
            // returns with load-more left on. If the two match, or either is null, load-more is
            // turned off.
            if(allMaterialBean?.count!=null && allMaterialBean.materials!=null
                    && allMaterialBean.count!!.toInt() != allMaterialBean.materials!!.size){
                return
            }
            view!!.refreshView.setloadMoreData(false)
        }else{
            mRecycleViewAdapter.addAllData(allMaterialBean?.materials)
            // Compares against the whole adapter size after appending. With count 25, 20 shown
            // keeps load-more on, and 25 turns it off.
            if (allMaterialBean?.count!=null && allMaterialBean.materials!=null
                    && allMaterialBean.count!!.toInt() != mRecycleViewAdapter.data?.size){
                view!!.refreshView.stopLoadMore()
                return
            }
            view!!.refreshView.setloadMoreData(false)
        }

    }

    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_MATERIAL_SERIES_EDIT" -> {
                initData()
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration made in initialize.
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }
}
