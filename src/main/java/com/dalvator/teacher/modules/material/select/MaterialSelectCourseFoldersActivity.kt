/*
 * Shows a paged list of course material folders for the user to pick from, and opens a folder's
 * detail screen on tap. Pull-to-refresh and load-more call the view model for page mCurrentPage +
 * 1, and its success or failure LiveData updates the adapter and the refresh view. Pages count as
 * loaded only on success. The activity also watches the selection manager's finish event, when a
 * manager exists, and closes itself either right away or through a main-thread post.
 */
package com.dalvator.teacher.modules.material.select

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.CourseMaterialFolderBean
import com.dalvator.teacher.modules.material.coursefolder.CourseMaterialFolderAdapter
import com.dalvator.teacher.platform.navigation.Navigator
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSelectCourseFoldersActivity : BaseActivity() {
    private val mViewModel:MaterialViewModel by viewModel()

    /**
     * Number of pages loaded so far, where 0 means none; it is advanced only in the success
     * handler, so a failed load-more asks for the same page again.
     */
    private var mCurrentPage: Int = 0
    /**
     * Set only by the complete button; when true, the finish observer closes this screen through a
     * posted or delayed runnable instead of right away.
     */
    var mIsSelfFinish = false;

    private var mIsFromEditCoursePage = false;

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this);

        initViewModel()
    }

    private fun initViewModel() {
        observe(mViewModel.failure) { handleFailure(it) }
        observe(mViewModel.requestCourseFoldersSuccess) { handleReqCourseFoldersSucc(it) }
        MaterialSelectManager.getMaterialSelectManager()?.let {
            observe(it.finish) {
                // A positive FINISH_DELAY delays the close by that many milliseconds, and zero or
                // less still posts it so it runs after the current main-thread message.
                if(this.mIsSelfFinish){
                    val finishRunnable = Runnable {
                        finish()
                    }
                    if(MaterialSelectManager.FINISH_DELAY > 0){
                        Handler(Looper.getMainLooper()).postDelayed(finishRunnable,MaterialSelectManager.FINISH_DELAY)
                    }else{
                        Handler(Looper.getMainLooper()).post(finishRunnable)
                    }
                }else{
                    this.finish()
                }
            }
        }
    }

    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        // A page count of 0 means the first page failed, so the refresh spinner stops and
        // load-more is turned off; otherwise only the load-more spinner stops.
        if (mCurrentPage == 0) {
            refreshView?.stopRefresh()
            refreshView.setloadMoreData(false)
        } else {
            refreshView?.stopLoadMore()
        }
        handleRequestFailure(failure)
    }

    private fun handleReqCourseFoldersSucc(dirInfoBean: List<CourseMaterialFolderBean>?) {
        // The first success sets the count to 1 and replaces the list, while later ones append to
        // it.
        mCurrentPage++
        if (mCurrentPage == 1) {
            refreshView?.stopRefresh()
            mRecycleViewAdapter.setData(dirInfoBean)
            // The elvis binds before the comparison, so a null list counts as 0 items; any page
            // under 20 items is treated as the last, so a first page of 12 turns load-more off.
            if (dirInfoBean?.size ?: 0 < 20) {
                refreshView?.setloadMoreData(false)
            }
        } else {
            mRecycleViewAdapter.addAllData(dirInfoBean)
            // For example, a second page of 7 items is appended and ends load-more, while a full
            // page of 20 only stops the spinner.
            if (dirInfoBean?.size ?: 0 < 20) {
                refreshView?.setloadMoreData(false)
            } else {
                refreshView?.stopLoadMore()
            }

        }
    }

    private lateinit var mRecycleViewAdapter: CourseMaterialFolderAdapter

    override fun layoutId(): Int {
        return R.layout.activity_material_select_single_list
    }


    override fun initialize() {
        super.initialize()
        mIsFromEditCoursePage = intent.getBooleanExtra("isFromEditCoursePage", false);
        initView()
        initData()
    }

    private fun initData() {
        // Refresh resets the count to 0 and turns load-more back on, so the next success is
        // treated as page 1 and replaces the list.
        refreshView?.setloadMoreData(true)
        mCurrentPage = 0
        mViewModel.requestCourseFolders(mCurrentPage + 1)
    }

    private fun loadMore() {
        mViewModel.requestCourseFolders(mCurrentPage + 1)
    }

    /**
     * Looks the view up again on each access rather than caching it.
     */
    private val refreshView: MyRefreshView
        get() = findViewById<MyRefreshView>(R.id.refreshView)


    private fun initView() {
        findViewById<TitleView>(R.id.titleView).setOnBackClickListener({
            finish()
        })
        findViewById<TitleView>(R.id.titleView).let {
            it.setTitle("课程文件夹")
        }

        findViewById<TextView>(R.id.completeBtn).setNoDoubleClickCallback {
            // The flag is set before compelte() so that any finish event seen after this click
            // takes the posted path.
            mIsSelfFinish = true
            MaterialSelectManager.getMaterialSelectManager()?.compelte()
        }

        refreshView?.let {
            it.setPullRefreshEnable(true);
            it.setPullLoadEnable(true)
            it.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
                override fun onRefresh() {
                    initData();
                }

                override fun onLoadMore(isSlience: Boolean) {
                    loadMore()
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(applicationContext)
            mRecycleViewAdapter = CourseMaterialFolderAdapter(ArrayList(), applicationContext)
            mRecycleViewAdapter.setOnItemClickListener {
                handleOnItemClick(it)
            }
            it.adapter = mRecycleViewAdapter
        }
    }

    private fun handleOnItemClick(data: Any?){
        if(data is CourseMaterialFolderBean){
            // Only folders with a non-empty courseScheduleId navigate, and a missing courseContent
            // falls back to a fixed placeholder title.
            if(!data.courseScheduleId.isNullOrEmpty()){
                Navigator.showMaterialSelectCourseFolderDetailActivity(this,data.courseScheduleId?:"",data.courseContent?:"暂无名称");
            }
        }
    }


}
