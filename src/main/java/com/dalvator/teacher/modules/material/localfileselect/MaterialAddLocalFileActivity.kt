/*
 * Shows a selectable list of local documents or audio for the material picker and reports the
 * choice to MaterialLocalFileSelectManager. initialize builds the title bar, the refresh view and
 * the adapter, then starts a ContentDataLoadTask. The task's callbacks show progress and later
 * swap the loaded beans into the adapter. Selecting a row hands its bean to the manager's select,
 * the right title button calls compelte and closes the screen, and onDestroy cancels a running
 * load.
 */
package com.dalvator.teacher.modules.material.localfileselect

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.material.bean.MaterialLocalFileBean
import kotlinx.android.synthetic.main.activity_material_single_list.*

class MaterialAddLocalFileActivity : BaseActivity(),
    ContentDataLoadTask.OnContentDataLoadListener {
    private lateinit var mRecycleViewAdapter: MaterialLocalFileListAdapter
    override fun layoutId(): Int = R.layout.activity_material_single_list

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        initViewModel()
    }

    // initView must run first, because onFinishLoad writes into mRecycleViewAdapter, a lateinit
    // that initView assigns.
    override fun initialize() {
        //初始化页面控件
        initView()
        //初始化数据
        initData()
    }
    private var mContentDataLoadTask: ContentDataLoadTask? = null
    // Each call, including each pull to refresh, builds a new task, because an AsyncTask instance
    // runs only once. Without a manager instance, it falls back to loading documents.
    private fun initData() {
        // 开启加载
        mContentDataLoadTask = ContentDataLoadTask(applicationContext, MaterialLocalFileSelectManager.instance?.type ?: MaterialLocalFileSelectManager.TYPE_FILE )
        mContentDataLoadTask?.setOnContentDataLoadListener(this)
        mContentDataLoadTask?.execute()
    }

    override fun onStartLoad() {
        showProgress()
    }

    // Replacing the adapter data also clears its remembered selection. Load-more is turned off
    // because the whole result arrives in one batch.
    override fun onFinishLoad(list: ArrayList<MaterialLocalFileBean>) {
        mRecycleViewAdapter.setData(list)
        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)
        hideProgress()
    }

    /**
     *
     * @desc   : 初始化控件
     * @param  : []
     * @return : void
     */
    private fun initView() {
        // Falls back to a fixed title when no manager instance exists.
        titleView.setTitle(MaterialLocalFileSelectManager.instance?.getTitle() ?: "全部文件")
        // 标题栏按钮点击事件回调
        titleView.setOnBackClickListener { finish() }
        titleView.setOnRightBtnClickListener {
            MaterialLocalFileSelectManager.instance?.compelte()
            finish()
        }

        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setAutoLoadMore(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {

            // 开始加载下拉刷新数据
            override fun onRefresh() {
                // Pull to refresh reruns the full query and replaces the list rather than merging
                // into it.
                initData()
            }

            // 开始滑动到底部部加载更多数据
            override fun onLoadMore(isSilence: Boolean) {
            }
        })
        // 重新布局recycleview
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // Starts empty; the loaded beans replace it in onFinishLoad.
        var data: ArrayList<Any> = ArrayList<Any>(0)
        mRecycleViewAdapter = MaterialLocalFileListAdapter(data, applicationContext)
        // 设置item点击事件回调
        mRecycleViewAdapter.setOnItemClickListener {
            // The adapter calls this only when a row becomes selected, so deselecting a row does
            // not reach the manager.
            if (it is MaterialLocalFileBean) {
                MaterialLocalFileSelectManager.instance?.select(it)
            }
        }
        recyclerView.adapter = mRecycleViewAdapter
    }

    /**
     *
     * @desc   :点击Item
     * @param  : [dataObject]
     * @return : void
     */
    private fun handleItemViewClick(dataObject: Any?) {
        if (dataObject !is MaterialLocalFileBean) {
            return
        }
    }

    /**
     * 取消加载任务并解除监听
     */
    override fun onDestroy() {
        mContentDataLoadTask?.let {
            it.cancel(true)
            it.setOnContentDataLoadListener(null)
            mContentDataLoadTask = null
        }
        super.onDestroy()
    }

    /**
     *
     * @desc   : 初始化ViewModel
     * @param  : []
     * @return : void
     */
    private fun initViewModel() {

    }

}
