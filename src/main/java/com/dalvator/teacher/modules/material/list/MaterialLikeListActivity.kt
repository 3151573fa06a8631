/*
 * Shows a paged list of a user's materials, either all of them or the liked ones, chosen by an
 * intent extra. The type and user id are read before creation, and the view model's failure and
 * success streams are observed then; initialize builds the list and asks for page one.
 * Pull-to-refresh resets the page counter and asks for page one again, while load-more asks for
 * the page after the counter. Each success moves the counter forward, and failures use it to
 * decide whether a refresh or a load-more is stopped.
 */
package com.dalvator.teacher.modules.material.list

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.MaterialBriefListBean
import kotlinx.android.synthetic.main.activity_material_single_list.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialLikeListActivity : BaseActivity() {


    /**
     * Picks which request is sent; a value other than the two constants sends no request.
     */
    private var mType: Int = 0
    /**
     * Number of pages received so far; 0 means none yet, so the next request is page 1.
     */
    private var mCurrentPage = 0
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    private val mViewModel: MaterialViewModel by viewModel()
    private lateinit var  mUserId:String
    companion object {
        const val KEY_REQUEST_TYPE = "type_key"
        const val TYPE_ALL_MATERIAL = 0
        const val TYPE_HEART = 1
        const val KEY_USER_ID= "user_id_key"
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mType = intent.getIntExtra(KEY_REQUEST_TYPE, TYPE_ALL_MATERIAL)
        mUserId= intent.getStringExtra(KEY_USER_ID)

        // Observers are registered here, before initialize sends the first request.
        initViewModel()
    }

    override fun layoutId(): Int = R.layout.activity_material_single_list

    override fun initialize() {
        initView()
        initData()
    }

    private fun initData() {
        // Turns loading more back on, since an earlier result may have switched it off.
        refreshView.setloadMoreData(true)

        // Resetting to 0 makes the next success count as page 1, which replaces the list instead
        // of appending.
        mCurrentPage = 0
        when (mType) {
            TYPE_ALL_MATERIAL -> {
                mViewModel.requestSingleMaterials(mUserId, mCurrentPage + 1)
                titleView.setTitle("我的全部资料")
            }
            TYPE_HEART -> {
                mViewModel.requestHeartMaterials(mUserId, mCurrentPage + 1)
                titleView.setTitle("我的喜欢")
            }
        }
    }

    private fun initView() {
        titleView.setOnBackClickListener { finish() }
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecycleViewAdapter = MaterialCommonListAdapter(
            ArrayList(0),
            applicationContext,
            false
        )
        mRecycleViewAdapter.setEmptyMarkRes(R.drawable.ic_empty_like_material, "暂无喜欢的资料")
        mRecycleViewAdapter.setOnItemClickListener(this::handleItemViewClick)
        recyclerView.adapter = mRecycleViewAdapter
    }

    private fun loadMore() {
        // The counter is left unchanged here and only moves on success, so a failed page is asked
        // for again on the next load-more.
        when (mType) {
            TYPE_ALL_MATERIAL -> {
                mViewModel.requestSingleMaterials(mUserId, mCurrentPage + 1)
            }
            TYPE_HEART -> {
                mViewModel.requestHeartMaterials(mUserId, mCurrentPage + 1)
            }

        }
    }

    private fun handleItemViewClick(data: Any) {
        // Clicks on items that are not MaterialBriefBean are ignored.
        if (data !is MaterialBriefBean) {
            return
        }
        MaterialNavigator.showMaterialDetail(this, data)
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(
            mViewModel.requestMyAllMaterialSuccess,
            this::handleReqMyAllMaterialSuc
        )
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // A counter of 0 means the first page failed, so the refresh is stopped and loading more
        // is turned off.
        if (mCurrentPage == 0) {
            refreshView.stopRefresh()
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)
    }

    private fun handleReqMyAllMaterialSuc(allMaterialBean: MaterialBriefListBean?) {
        mCurrentPage++
        // Loading more is disabled once the total count is reached or cannot be compared
        if (mCurrentPage == 1) {
            refreshView.stopRefresh()
            mRecycleViewAdapter.setData(allMaterialBean?.materials)
            if (allMaterialBean?.count == null || allMaterialBean.materials == null
                || allMaterialBean.count!!.toInt() == allMaterialBean.materials!!.size){
                refreshView.setloadMoreData(false)
            }
        } else {
            // Later pages are appended. Loading more stays on only while the adapter's size
            // differs from count. For example, with count 25, 20 items shown keeps it on and 25
            // turns it off.
            mRecycleViewAdapter.addAllData(allMaterialBean?.materials)
            if (allMaterialBean?.count != null && allMaterialBean.materials != null
                && allMaterialBean.count!!.toInt() != mRecycleViewAdapter.data?.size){
                refreshView.stopLoadMore()
            }else{
                refreshView.setloadMoreData(false)
            }
        }
    }


}
