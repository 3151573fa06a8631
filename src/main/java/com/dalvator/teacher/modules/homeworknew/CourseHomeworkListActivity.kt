/*
 * Shows the teacher's homework list in pages of 20, grouped under date headers, with
 * pull-to-refresh and load-more. Requests go through HomeworkViewModel, and its refresh, load-more
 * and failure results come back through observers set in initViewModel. Those results rebuild or
 * extend the shared mArrayOfData list that the adapter shows. mPage is reset to 1 on refresh and
 * increased on load-more, and a page shorter than 20 turns load-more off. The activity subscribes
 * to ObservableManager under key_refresh_homework_list so other screens can force a refresh, and
 * it unsubscribes in onDestroy.
 */
package com.dalvator.teacher.modules.homeworknew

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.platform.observe.ObserverFunction
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.homeworknew.bean.CourseHomeworkBean
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_homework_list.*
import org.koin.android.viewmodel.ext.android.viewModel

class CourseHomeworkListActivity : BaseActivity(), ObserverFunction<Any> {

    companion object {
        const val COURSE_SCHEDULE_ID = "course_schedule_id"
    }

    private val mViewModel: HomeworkViewModel by viewModel()
    private var mPage = 1
    /**
     * Holds a mix of CourseHomeworkTitleBean headers and CourseHomeworkBean rows. Each header is
     * added just before a bean, so a non-empty list always ends with a bean.
     */
    private val mArrayOfData = arrayListOf<Any>()
    private val mAdapter: AssignsHomeworkAdapter by lazy {
        AssignsHomeworkAdapter(ArrayList(), this)
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // The key must match the branch in observerFunction, or refresh broadcasts are ignored.
        ObservableManager.get().registerObserver("key_refresh_homework_list", this)
    }

    override fun initialize() {
        super.initialize()
        initViewModel()
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Every return to the foreground reloads page 1 without a progress dialog.
        refreshData()
    }

    private fun loadHomeworkList(page: Int) {
        // Both success handlers treat a page with fewer than 20 items as the last page.
        mViewModel.getHomeworkList(page, 20)
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.getHomeworkListSuccess, ::handleHomeworkListSuccess)
        observe(mViewModel.getHomeworkListLoadMoreSuccess, ::getHomeworkListMoreDataSuccess)
    }

    private fun initView() {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.removeFooterView()
        mRecyclerView.adapter = mAdapter
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMoreData()
            }
        })
    }

    private fun handleHomeworkListSuccess(homeworkList: ArrayList<CourseHomeworkBean>?) {
        hideProgress()
        refreshView.stopRefresh(true)
        // A refresh replaces the whole list rather than appending to it.
        mArrayOfData.clear()
        if (!homeworkList.isNullOrEmpty()) {
            // A date header is inserted before the first item and wherever the date changes
            homeworkList.forEachIndexed { index, bean ->
                if (index == 0) {
                    if (!bean.timeFormat.isNullOrEmpty()) {
                        mArrayOfData.add(CourseHomeworkTitleBean(bean.timeFormat!!))
                    }
                } else if (!bean.timeFormat.isNullOrEmpty() && bean.timeFormat != homeworkList[index -1].timeFormat){
                    mArrayOfData.add(CourseHomeworkTitleBean(bean.timeFormat!!))
                }
                bean.handleItemClicked = ::handleItemClicked
                mArrayOfData.add(bean)
            }
            mAdapter.setData(mArrayOfData)
            // For example, 20 returned items keep load-more enabled, while 19 disable it.
            if (homeworkList.size < 20) {
                refreshView.setloadMoreData(false)
            } else {
                refreshView.setloadMoreData(true)
                refreshView.stopLoadMore()
            }
        } else {
            mAdapter.showEmptyViewWithButton("你还没有布置过作业", "布置作业") {
                Navigator.showAssignsHomeworkActivity(this, null)
            }
            // An empty first page shows a button that opens the assign-homework screen and stops
            // further paging.
            refreshView.setloadMoreData(false)
        }
    }

    private fun handleItemClicked(homeworkId: String, homeworkName: String) {
        Navigator.showStudentHomeworkListPageActivity(this, homeworkId, homeworkName)
    }

    private fun getHomeworkListMoreDataSuccess(homeworkList: ArrayList<CourseHomeworkBean>?) {
        hideProgress()
        if (!homeworkList.isNullOrEmpty()) {
            homeworkList.forEachIndexed { index, bean ->
                if (index == 0) {
                    // This compares with the last bean already shown, so a page that continues the
                    // same date adds no duplicate header.
                    if (!bean.timeFormat.isNullOrEmpty() && bean.timeFormat != (mArrayOfData.lastOrNull() as? CourseHomeworkBean)?.timeFormat) {
                        mArrayOfData.add(CourseHomeworkTitleBean(bean.timeFormat!!))
                    }
                } else if (!bean.timeFormat.isNullOrEmpty() && bean.timeFormat != homeworkList[index -1].timeFormat){
                    mArrayOfData.add(CourseHomeworkTitleBean(bean.timeFormat!!))
                }
                bean.handleItemClicked = ::handleItemClicked
                mArrayOfData.add(bean)
            }
            // This appends to mArrayOfData and redraws without calling setData again.
            mAdapter.notifyDataSetChanged()
            if (homeworkList.size < 20) {
                refreshView.setloadMoreData(false)
            } else {
                refreshView.stopLoadMore()
            }
        } else {
            // An empty page only ends the spinner. Load-more stays enabled, and mPage keeps its
            // increased value.
            refreshView.stopLoadMore()
        }
    }

    private fun refreshData(isShowProgress : Boolean = false) {
        if (isShowProgress) {
            showProgress()
        }
        mPage = 1
        loadHomeworkList(mPage)
    }

    private fun loadMoreData() {
        // The page number is raised before the request is sent.
        mPage++
        loadHomeworkList(mPage)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        hideProgress()
        handleRequestFailure(failure)
        refreshView.stopRefresh()
        // Any failure stops paging and replaces the list with an error view whose retry reloads
        // page 1 with progress.
        refreshView.setloadMoreData(false)
        mAdapter.showEmptyView("请求失败") {
            refreshData(true)
        }
    }

    private fun initListener() {
        titleLayout.setOnBackClickListener {
            finish()
        }
        titleLayout.setRightButtonListener("布置作业") {
            Navigator.showAssignsHomeworkActivity(this, null)
        }
    }

    override fun onDestroy() {
        ObservableManager.get().removeObserver(this)
        super.onDestroy()
    }

    override fun observerFunction(key: String, data: Any) {
        // Keys other than the refresh key are ignored.
        when (key) {
            "key_refresh_homework_list" -> {
                refreshData(true)
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_homework_list
}
