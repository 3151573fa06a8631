/*
 * Lists the materials of one course folder and opens a matching viewer when a row is tapped.
 * beforeOnCreate reads the folder id and title from the launching intent and subscribes to the
 * view model's failure and folder-detail results. initialize then builds the title bar, refresh
 * view and adapter before it requests the folder contents. Each success hands the returned list to
 * the adapter, and each failure stops the refresh indicators.
 */
package com.dalvator.teacher.modules.material.coursefolder

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.bean.RecordBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialNavigator
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.BinaryRecordBean
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.activity_single_material_list.*

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialCourseFolderDetailActivity : BaseActivity() {


    /**
     * These are the intent extra keys. A caller must supply both as strings, because
     * beforeOnCreate requires them.
     */
    companion object {
        const val COURSE_SCHEDULE_ID = "course_schedule_id"
        const val COURSE_SCHEDULE_TITLE = "course_schedule_title"
    }

    private lateinit var mCourseScheduleId: String  //文件夹id
    private lateinit var mCourseScheduleTitle: String  //文件夹标题
    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter
    private val mViewModel: MaterialViewModel by viewModel()


    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)
        // The !! makes a launch without this extra fail here with a NullPointerException.
        mCourseScheduleId = intent.getStringExtra(COURSE_SCHEDULE_ID)!!
        mCourseScheduleTitle = intent.getStringExtra(COURSE_SCHEDULE_TITLE)!!
        initViewModel()
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestCourseFolderDetailSuccess, ::handleReqCourseFolderDetailSucc)
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Stops both the pull-refresh and load-more indicators, whichever was active, then passes
        // the failure to handleRequestFailure.
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)

    }

    private fun handleReqCourseFolderDetailSucc(list: List<Any>) {
        refreshView.stopRefresh()
        // After each success the load-more state is set to false, and the adapter gets the full
        // returned list.
        refreshView.setloadMoreData(false)
        mRecycleViewAdapter.setData(list)
    }


    override fun initialize() {
        super.initialize()
        // initView must run before initData, because the success handler uses mRecycleViewAdapter,
        // which is lateinit and only assigned in initView.
        initView()
        initData()

    }

    private fun initData() {
        mViewModel.requestCourseMaterialDirDetail(mCourseScheduleId)
    }

    override fun layoutId(): Int {
        return R.layout.activity_single_material_list
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        titleView.setTitle(mCourseScheduleTitle)
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            // A pull refresh repeats the full folder request with the same id.
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecycleViewAdapter = MaterialCommonListAdapter(arrayListOf(), applicationContext)
        mRecycleViewAdapter.setOnItemClickListener { bean ->
            if (bean is MaterialBriefBean) {
                MaterialNavigator.showMaterialDetail(this, bean)
            } else if (bean is RecordBean) {
                // A record without a fileUrl does nothing when tapped.
                bean.fileUrl?.let {
                    Navigator.showVideoPlayerActivity(this, it)
                }

            } else if (bean is BinaryRecordBean) {
                MaterialNavigator.showBinaryMaterialDetail(this, bean)
            }

        }
        recyclerView.adapter = mRecycleViewAdapter


    }
}
