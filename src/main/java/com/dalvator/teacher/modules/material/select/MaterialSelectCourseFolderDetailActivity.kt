/*
 * Shows the materials inside one course schedule folder and lets the user add or remove them from
 * a selection held by the shared MaterialSelectManager. beforeOnCreate takes the manager and the
 * intent extras and registers observers; initialize then builds the views and requests the folder
 * detail. If no manager exists, the activity finishes and initialize returns early. Loaded items
 * are stamped with flags from the manager, checkbox taps update the manager, and the manager's
 * events redraw the list or close this screen.
 */
package com.dalvator.teacher.modules.material.select

import android.os.Handler
import android.os.Looper

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.platform.navigation.Navigator

import kotlinx.android.synthetic.main.activity_material_select_single_list.*

import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSelectCourseFolderDetailActivity : BaseActivity() {

    private lateinit var mCourseScheduleId: String

    private lateinit var mCourseScheduleTitle: String

    private lateinit var mSelectManager: MaterialSelectManager

    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter

    private val mViewModel: MaterialViewModel by viewModel()

    private var mIsFromEditCoursePage: Boolean = false

    /**
     * Set to true only when this screen's right button starts completion, which switches the
     * finish observer to a posted finish instead of an immediate one.
     */
    var mIsSelfFinish = false

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        // With no shared manager there is nothing to select into, so the screen closes, and
        // initialize detects the unset field and skips setup.
        if (MaterialSelectManager.getMaterialSelectManager() == null) {
            finish()
            return
        }

        mSelectManager = MaterialSelectManager.getMaterialSelectManager()!!
        ARouter.getInstance().inject(this)
        mCourseScheduleId =
            intent.getStringExtra(COURSE_SCHEDULE_ID)
        mCourseScheduleTitle =
            intent.getStringExtra(COURSE_SCHEDULE_TITLE)
        initViewModel()
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestCourseFolderDetailSuccess, ::handleReqCourseFolderDetailSucc)
        // Any non-null change event redraws the whole list, so every row's selection mark follows
        // the manager's state.
        observe(mSelectManager.singleSelectChange) {
            if (it != null) {
                mRecycleViewAdapter.notifyDataSetChanged()
            }
        }
        // When this screen started completion, finish is posted to the main looper, delayed by
        // FINISH_DELAY when that is positive and otherwise on the next loop pass. When completion
        // came from elsewhere, the screen finishes at once.
        observe(mSelectManager.finish) {
            if(mIsSelfFinish){
                val finishRunnable = Runnable { finish() }
                val delay = MaterialSelectManager.FINISH_DELAY
                if(delay>0){
                    Handler(Looper.getMainLooper()).postDelayed(finishRunnable, delay)
                }else{
                    Handler(Looper.getMainLooper()).post(finishRunnable)
                }

            }else{
                finish()
            }
        }
    }
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // Both the refresh and load-more indicators are stopped, because a failure can end either
        // kind of request.
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun handleReqCourseFolderDetailSucc(dataList: List<Any>?) {
        refreshView.stopRefresh()
        // onLoadMore does nothing, because the whole folder arrives in one response.
        refreshView.setloadMoreData(false)
        if (dataList != null) {
            dataList.forEach {
                // Only MaterialBriefBean entries get the selectable and selected flags, and other
                // entries pass through unchanged. A null list is still handed to setData.
                if (it is MaterialBriefBean) {
                    it.isCanLocalSelect = mSelectManager.isCanSelect(it)
                    it.isLocalSelect = mSelectManager.isAlreadySelect(it)
                }
            }
        }
        mRecycleViewAdapter.setData(dataList)
    }

    companion object {

        const val COURSE_SCHEDULE_ID: String = "course_schedule_id"

        const val COURSE_SCHEDULE_TITLE: String = "course_schedule_title"


    }

    override fun layoutId(): Int {
        return R.layout.activity_material_select_single_list
    }

    override fun initialize() {
        super.initialize()
        // Returns early when beforeOnCreate closed the screen for lack of a manager.
        if (!::mSelectManager.isInitialized) return
        mIsFromEditCoursePage = intent.getBooleanExtra("isFromEditCoursePage", false)
        initView()
        initData()
    }

    private fun initData() {
        mViewModel.requestCourseMaterialDirDetail(mCourseScheduleId)
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            finish()
        }
        if (mCourseScheduleTitle != null) {
            titleView.setTitle(mCourseScheduleTitle)
        }
        titleView.setOnRightBtnClickListener {
            // The flag is set before compelte so the finish observer sees it when the manager's
            // finish event fires.
            mIsSelfFinish = true
            mSelectManager.compelte()
        }
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            // Pull-to-refresh repeats the same request, and its result replaces the list through
            // handleReqCourseFolderDetailSucc.
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {}
        })

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        mRecycleViewAdapter =
            MaterialCommonListAdapter(ArrayList<Any>(0), applicationContext, false, true)
        // Series items open the serial detail screen and all others open the single detail screen.
        // A null materialId is passed as an empty string.
        mRecycleViewAdapter.setOnItemClickListener { item ->
            if (item is MaterialBriefBean) {
                if (item.isSeries()) {
                    Navigator.showMaterialSelectSerialDetailActivity(
                        this@MaterialSelectCourseFolderDetailActivity,
                        item.materialId ?: ""
                    )
                } else {
                    Navigator.showMaterialSelectSingleDetailActivity(
                        this@MaterialSelectCourseFolderDetailActivity,
                        item.materialId ?: ""
                    )
                }
            }
        }
        // The list is not redrawn here: it updates when the manager's singleSelectChange event
        // reaches the observer.
        mRecycleViewAdapter.setOnItemChildClickListener { _, bean ->
            if (bean is MaterialBriefBean) {
                mSelectManager.updateSelection(bean)
            }
        }
        recyclerView.adapter = mRecycleViewAdapter
    }


}
