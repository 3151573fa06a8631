/*
 * Shows the teacher's series materials as a paged list for selection, and opens a detail screen
 * when a row is tapped. initialize requires a MaterialSelectManager instance and closes the
 * hosting activity when there is none. initData requests page mCurrentPage+1 from
 * MaterialViewModel. The success and failure observers then use mCurrentPage to tell a first load
 * from a later page. Pull-to-refresh re-runs initData, which resets the page counter and
 * re-enables load-more.
 */
package com.dalvator.teacher.modules.material.select

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.fragment_material_select_series_list.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSelectSeriesListFragment:BaseFragment() {
    private val mViewModel by viewModel<MaterialViewModel>()

    override fun layoutId(): Int {
        return R.layout.fragment_material_select_series_list
    }
    /**
     * Number of pages loaded so far; 0 means no page has arrived since the last refresh.
     */
    private var mCurrentPage = 0
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    private lateinit var mSelectManager: MaterialSelectManager
    override fun initialize(rootView: View) {
        super.initialize(rootView)
        super.initialize(rootView)

        // The selection manager must exist before any view or observer is set up, so the method
        // returns early after finishing the activity.
        if (MaterialSelectManager.getMaterialSelectManager()==null){
            finishActivity()
            return
        }else{
            mSelectManager = MaterialSelectManager.getMaterialSelectManager()!!
        }
        initViewModel()
        initView()
        initData()
    }

    private fun initData() {
        refreshView.setloadMoreData(true)
        // Resetting to 0 makes the next success take the first-page branch, which replaces the
        // list rather than appending.
        mCurrentPage = 0
        mViewModel.requestSeriesMaterials(LoginManager.getUserId(), mCurrentPage+1)
    }

    private fun initView() {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setAutoLoadMore(true)
        refreshView.setXRefreshViewListener(object :MyRefreshView.SimpleXRefreshListener(){
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })


        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mRecycleViewAdapter = MaterialCommonListAdapter(mutableListOf(),requireContext(),false,true)
        mRecycleViewAdapter.setOnItemClickListener { handleItemViewClick(it) }
        recyclerView.adapter = mRecycleViewAdapter

    }

    private fun handleItemViewClick(bean: Any): Unit {
        if (bean !is MaterialBriefBean)return
        // Type "11" opens the series detail and "1" the single detail; any other type does
        // nothing, and a null id is passed as "".
        when(bean.materialType){
            "11"->{
                Navigator.showMaterialSelectSerialDetailActivity(requireActivity(),bean.materialId?:"")
            }
            "1"->{
                Navigator.showMaterialSelectSingleDetailActivity(requireActivity(),bean.materialId?:"")
            }

        }
    }


    private fun initViewModel() {
        observe(mViewModel.failure){ handleFailure(it) }
        observe(mViewModel.requestMyAllMaterialSuccess){ handleReqMyAllMaterialSuc(it) }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // A counter still at 0 means the first page failed, so load-more is switched off as well.
        if (mCurrentPage == 0) {
            refreshView.stopRefresh()
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)

    }
    private fun handleReqMyAllMaterialSuc(allMaterialBean: MaterialBriefListBean?): Unit {
        // Incremented before branching, so the first reply makes the counter 1.
        mCurrentPage ++
        if (mCurrentPage == 1){
            refreshView.stopRefresh()
            mRecycleViewAdapter.setData(allMaterialBean?.materials)
            // Load-more stays on only while the reported count differs from the rows received; for
            // example, count 25 with 10 rows returns here. A null count or list falls through and
            // disables it.
            if (allMaterialBean?.count!=null && allMaterialBean.materials != null && allMaterialBean.count!!.toInt()!= allMaterialBean.materials!!.size){
                return
            }
            refreshView.setloadMoreData(false)
        }else{
            mRecycleViewAdapter.addAllData(allMaterialBean?.materials)
            if (allMaterialBean?.count!=null && allMaterialBean.materials != null){
                val data = mRecycleViewAdapter.getData()
                // Compares against the adapter's accumulated rows: with count 25 and 20 rows the
                // spinner stops and paging continues, and at 25 rows load-more is turned off.
                if (data == null || allMaterialBean.count!!.toInt() != data.size){
                    refreshView.stopLoadMore()
                    return
                }
            }
            refreshView.setloadMoreData(false)
        }
    }
}
