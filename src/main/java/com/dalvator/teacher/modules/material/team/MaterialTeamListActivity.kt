/*
 * Shows the user's material teams in a pull-to-refresh, load-more list backed by
 * MaterialTeamViewModel, and opens a team's detail screen when a row is tapped. Both refresh and
 * load-more call requestUserTeams(mCurrentPage + 1). mIsRefresh is set before each call and tells
 * the success handler whether to replace the list or append to it. An observer on
 * KEY_MATERIAL_TEAM_EDIT reloads from page 1 whenever that key is notified, and onDestroy removes
 * it. Failures stop the refresh and turn load-more off.
 */
package com.dalvator.teacher.modules.material.team

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.utils.Logger
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialTeamBean
import com.dalvator.teacher.modules.material.bean.MaterialTeamListWrapBean
import com.dalvator.teacher.platform.navigation.Navigator
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * 资料小组列表
 */
class MaterialTeamListActivity : BaseActivity(), ObserverFunction<Any> {

    /**
     * Counts the pages applied so far; the next request always asks for mCurrentPage + 1.
     */
    private var mCurrentPage: Int = 0
    private lateinit var mRecycleViewAdapter: MaterialTeamListAdapter
    private val mViewModel: MaterialTeamViewModel by viewModel()
    private var mIsRefresh = true
    /**
     * Holds the adapter size captured just before a load-more page is merged. It is compared
     * afterwards to tell whether the page added any rows.
     */
    private var mLastDataSize: Int = -1

    override fun layoutId(): Int = R.layout.activity_material_team_list


    /**
     * Registers both the edit observer and the ViewModel observers here; the edit observer is
     * removed again in onDestroy.
     */
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ObservableManager.get().registerObserver("KEY_MATERIAL_TEAM_EDIT", this)
        initViewModel()
    }


    override fun initialize() {
        initView()
        initData()
    }

    /**
     * Resets paging and re-enables load-more, so a list that had reached its end can page again
     * after a refresh. The request then asks for page 1.
     */
    private fun initData() {
        mCurrentPage = 0
        mIsRefresh = true
        findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(true)
        mViewModel.requestUserTeams(mCurrentPage + 1)
    }

    private fun loadMore() {
        mIsRefresh = false
        mViewModel.requestUserTeams(mCurrentPage + 1)
    }


    /**
     * Any notification on KEY_MATERIAL_TEAM_EDIT reloads from the first page, and the data
     * argument is ignored.
     */
    override fun observerFunction(key: String, data: Any) {
        when (key) {
            "KEY_MATERIAL_TEAM_EDIT" -> {
                initData()
            }

        }
    }

    private fun initView() {
        findViewById<TitleView>(R.id.titleView).setOnBackClickListener {
            finish()
        }
        findViewById<TitleView>(R.id.titleView).setOnRightBtnClickListener {
            Navigator.showMaterialTeamEditActivity(this, true)
        }
        findViewById<MyRefreshView>(R.id.refreshView).apply {
            setPullRefreshEnable(true)
            setPullLoadEnable(true)
            setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
                override fun onRefresh() {
                    initData()
                }

                override fun onLoadMore(isSlience: Boolean) {
                    loadMore()
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            mRecycleViewAdapter = MaterialTeamListAdapter(listOf(), applicationContext)
            mRecycleViewAdapter.setOnItemClickListener {
                handleItemViewClick(it)
            }
            mRecycleViewAdapter.setEmptyMarkRes(R.drawable.ic_empty_user, "暂无小组")
            adapter = mRecycleViewAdapter
        }
    }

    /**
     * Non-team items are ignored, and a team without an id only logs, so navigation needs a
     * non-empty teamId. A null team name falls back to a placeholder title.
     */
    private fun handleItemViewClick(data: Any?) {
        if (data !is MaterialTeamBean) {
            return
        }
        val teamId = data.teamId
        if (teamId.isNullOrEmpty()) {
            Logger.d("termId  is null")
        } else {
            Navigator.showMaterialTeamDetailActivity(this, teamId, data.teamName ?: "暂无名称")
        }
    }

    private fun initViewModel() {
        observe(mViewModel.failure) {
            handleFailure(it)
        }

        observe(mViewModel.requestUserTeamsSuccess) {
            handleReqUserTeamsSuc(it)
        }

    }

    /**
     * Ends the refresh spinner and disables load-more, so after any failed request the user must
     * pull to refresh before paging again.
     */
    override fun handleFailure(it: Failure?) {
        super.handleFailure(it)
        findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
        findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)
        handleRequestFailure(it)
    }

    private fun handleReqUserTeamsSuc(data: MaterialTeamListWrapBean?) {
        if (mIsRefresh) {
            findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
            // Load-more is switched off when nothing came back or when the first page already
            // holds the whole count. For example, teamCount 12 with 12 rows returned means nothing
            // more is left to load.
            if (data == null || data.getTeamCount() <= 0 || data.data == null || data.getTeamCount() == data.data!!.size) {
                findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)
            }
            mRecycleViewAdapter.setData(
                mViewModel.parseToTeamShowList(data?.data, null)
            )
        } else {
            // A null page on load-more only stops the footer and returns before mCurrentPage++, so
            // the same page is requested next time.
            if (data == null) {
                findViewById<MyRefreshView>(R.id.refreshView).stopLoadMore()
                return
            }
            mLastDataSize = mRecycleViewAdapter.data?.size ?: 0
            mRecycleViewAdapter.setData(
                mViewModel.parseToTeamShowList(data.data, mRecycleViewAdapter.data)
            )
            // With 20 rows shown and still 20 after the merge, the page added nothing and
            // load-more is switched off; otherwise only the loading footer stops.
            if (mLastDataSize == (mRecycleViewAdapter.data?.size ?: 0)) {// 判断上一次的值和最新的值，
                findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)
            } else {
                findViewById<MyRefreshView>(R.id.refreshView).stopLoadMore()
            }
        }
        // This also runs after a refresh whose data was null, so the next load-more after any
        // successful refresh asks for page 2.
        mCurrentPage++
    }


    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

}
