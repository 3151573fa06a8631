/*
 * Shows a paged list of course material folders with pull-to-refresh and load-more. The view
 * model's failure and success streams are observed, and requests ask for page mCurrentPage + 1.
 * The success handler raises mCurrentPage, then either replaces the list (first page) or appends
 * to it. A page with fewer than 20 items turns off load-more. Tapping a folder with a course
 * schedule id opens its detail screen.
 */
package com.dalvator.teacher.modules.material.coursefolder

import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.CourseMaterialFolderBean
import com.dalvator.teacher.platform.navigation.Navigator
import kotlinx.android.synthetic.main.activity_single_material_list.*
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialCourseFoldersActivity : BaseActivity() {
    private val mViewModel by viewModel<MaterialViewModel>()
    /**
     * Number of pages loaded so far; 0 means none, so the next request asks for page 1.
     */
    private var mCurrentPage: Int = 0
    private lateinit var mRecycleViewAdapter: CourseMaterialFolderAdapter
    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        initViewModel()
    }

    override fun layoutId() = R.layout.activity_single_material_list

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestCourseFoldersSuccess, ::handleReqCourseFoldersSucc)
    }


    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        // Zero pages loaded means the first page failed, so the refresh stops and load-more is
        // turned off. Otherwise the page count stays the same, so the next load-more asks for the
        // same page again.
        if (mCurrentPage == 0) {
            refreshView.stopRefresh()
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)
    }

    private fun handleReqCourseFoldersSucc(teacherCourses: List<CourseMaterialFolderBean>?) {
        // The increment comes before the check, so the first success gives 1 and replaces the list
        // instead of appending.
        mCurrentPage++
        if (mCurrentPage == 1) {
            refreshView.stopRefresh()
            mRecycleViewAdapter.setData(teacherCourses)
            // A short or null page is taken as the last page; for example, 12 items turns off
            // load-more.
            if (teacherCourses == null || teacherCourses.size < 20) {
                refreshView.setloadMoreData(false)
            }
        } else {
            mRecycleViewAdapter.addAllData(teacherCourses)
            if (teacherCourses==null||teacherCourses.size < 20) {
                refreshView.setloadMoreData(false)
            }else{
                refreshView.stopLoadMore()
            }

        }
    }


    override fun initialize() {
        super.initialize()
        initView()
        initData()
    }

    private fun initData() {
        refreshView.setloadMoreData(true)
        // A refresh resets the count so that the response replaces the list, and load-more is
        // turned back on.
        mCurrentPage = 0
        mViewModel.requestCourseFolders(mCurrentPage + 1)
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
        //recycle
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // The adapter starts empty. It is lateinit, so it must exist before any success callback
        // uses it.
        mRecycleViewAdapter = CourseMaterialFolderAdapter(mutableListOf(), applicationContext)
        mRecycleViewAdapter.setOnItemClickListener {handleOnItemClick(it)}
        recyclerView.adapter = mRecycleViewAdapter
    }

    private fun loadMore() {
        mViewModel.requestCourseFolders(mCurrentPage + 1)
    }


    private fun handleOnItemClick(any: Any){
        if(any is CourseMaterialFolderBean){
            val courseScheduleId=any.courseScheduleId
            // Only navigates when the id is present; a null courseContent is replaced by a fixed
            // name.
            if (!courseScheduleId.isNullOrEmpty()){
                Navigator.showMaterialCourseFolderDetailActivity(this,courseScheduleId,any.courseContent?:"暂无名称")
            }
        }

    }


}
