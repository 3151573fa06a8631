/*
 * Shows one user's materials as a paged list, choosing single, series or "heart" requests by the
 * type stored in the fragment arguments. A pull refresh resets the page counter and asks for page
 * 1, and a load-more asks for the page after the last one that loaded. One success handler and one
 * failure handler serve all three request types. They use mCurrentPage to decide whether to
 * replace or append the list and whether to stop refreshing or loading more. Load-more stays
 * enabled until the server's count matches the number of items shown.
 */
package com.dalvator.teacher.modules.material.author

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import kotlinx.android.synthetic.main.fragment_single_material_list.*
import org.koin.android.viewmodel.ext.android.viewModel

class PublicMaterialSingleListFragment() : BaseFragment() {

    // Type and user id travel in the arguments, so a fragment the system restores keeps them.
    constructor(type: Int, reqUserId: String) : this() {
        arguments = Bundle().apply {
            putInt(TYPE_KEY, type)
            putString(USER_ID_KEY, reqUserId)
        }
    }

    /**
     * requireArguments throws if no arguments were set, so this needs an instance built through
     * the secondary constructor, or a restored copy of one.
     */
    val mType: Int get() = requireArguments().getInt(TYPE_KEY)

    val mReqUserId: String get() = requireArguments().getString(USER_ID_KEY, "")

    private val mViewModel: MaterialViewModel by viewModel()

    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter

   /**
    * Counts the pages that loaded successfully. Each request asks for mCurrentPage + 1, and only
    * the success handler advances it.
    */
   private var mCurrentPage = 0


    companion object {
        const val TYPE_KEY = "type_key"
        const val USER_ID_KEY = "user_id_key"
        const val TYPE_MATERIAL = 0 // 单节素材
        const val TYPE_SERIAL = 1 // 系列素材
        const val TYPE_HEART = 2 //  处行者有理
    }

    override fun layoutId(): Int {
        return R.layout.fragment_single_material_list
    }

    override fun initialize(rootView: View) {
        super.initialize(rootView)
        // Observers are registered before initData sends the first request, so its result reaches
        // the handlers.
        initViewModel()
        initView()
        initData()
    }

    private fun initData() {
      refreshView.setloadMoreData(true)

        // Resetting to 0 makes the next success count as page 1, which replaces the list instead
        // of appending to it.
        mCurrentPage = 0
        // This when has no else branch, so a type other than the three constants sends no request.
        when (mType) {
            TYPE_MATERIAL ->
                // 查询单节素材
                mViewModel.requestSingleMaterials(mReqUserId, mCurrentPage + 1)
            TYPE_SERIAL ->
                // 查询系列素材
                 mViewModel.requestSeriesMaterials(mReqUserId, mCurrentPage + 1)
            TYPE_HEART ->
                // 取行者有理
                 mViewModel.requestHeartMaterials(mReqUserId, mCurrentPage + 1)
        }
    }


    private fun initView() {
     refreshView.setPullRefreshEnable(true)
     refreshView.setPullLoadEnable(true)
     refreshView.setloadMoreData(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
       mRecycleViewAdapter = MaterialCommonListAdapter(ArrayList(), requireContext(), false)
          mRecycleViewAdapter.setOnItemClickListener(::handleItemViewClick)
          recyclerView.adapter = mRecycleViewAdapter
    }


    // 上拉加载更多
    private fun loadMore() {
        // This reuses mCurrentPage without changing it. After a failed load-more, the next attempt
        // asks for the same page again.
        when (mType) {
            TYPE_MATERIAL ->
                // 查询单节素材
                mViewModel.requestSingleMaterials(mReqUserId, mCurrentPage + 1)
            TYPE_SERIAL ->
                // 查询系列素材
                mViewModel.requestSeriesMaterials(mReqUserId, mCurrentPage + 1)
            TYPE_HEART ->
                // 取行者有理
                mViewModel.requestHeartMaterials(mReqUserId, mCurrentPage + 1)
        }
    }


    // 点击 item
    private fun handleItemViewClick(bean: Any) {
        // The adapter passes items as Any, and a click on anything that is not a MaterialBriefBean
        // does nothing.
        if (bean !is MaterialBriefBean)
            return
        MaterialNavigator.showMaterialDetail(requireActivity(), bean)
    }


    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestMyAllMaterialSuccess, ::handleReqMyAllMaterialSuc)
    }


    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // A page counter of 0 means the failure came from a refresh, so the refresh indicator
        // stops and load-more is turned off until a refresh succeeds.
        if (mCurrentPage == 0) {
           refreshView.stopRefresh()
          refreshView.setloadMoreData(false)
        } else {
          refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)
    }


    private fun handleReqMyAllMaterialSuc(allMaterialBean: MaterialBriefListBean?) {
        // The counter goes up before the check, so the first page after a refresh makes it 1.
        mCurrentPage++
        if (mCurrentPage == 1) {
            refreshView.stopRefresh()
            mRecycleViewAdapter.setData(allMaterialBean?.materials)

            // 总数未知或已全部加载时关闭加载更多
            if (allMaterialBean?.count == null || allMaterialBean.materials==null
                ||  allMaterialBean.count!!.toInt() == allMaterialBean.materials!!.size
            ) {
                refreshView.setloadMoreData(false)
            }
        } else {
            mRecycleViewAdapter.addAllData(allMaterialBean?.materials)
            // The count is compared with everything in the adapter, not just this page. For
            // example, with a count of 25, 20 items shown keeps load-more on, while 25 items turns
            // it off.
            if (allMaterialBean?.count != null &&  allMaterialBean.materials!=null &&
                 allMaterialBean.count!!.toInt() != mRecycleViewAdapter.data?.size
            ) {
                refreshView.stopLoadMore()
            }else{
                refreshView.setloadMoreData(false)
            }
        }
    }

}
