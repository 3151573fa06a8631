/*
 * Lists locally stored videos and lets the user import one video from the system picker or open a
 * listed one in the video editor. initialize builds the views and adapter first, then fills the
 * list from LocalVideoManager; updateVideoList reloads it. Both paths call
 * Navigator.showVideoEdit2Activity, with true for an imported file and false for a listed one.
 */
package com.dalvator.teacher.modules.tool.video

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.toast
import com.dalvator.common.utils.ResourceSelectFactory
import com.dalvator.common.view.MyRefreshView
import com.dalvator.common.view.TitleView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.teacher.utils.FileUtils
import kotlinx.android.synthetic.main.activity_tools_video_list.*
import java.io.File
import java.util.Collections

class ToolsVideoListActivity : BaseActivity() {
    private lateinit var mRecycleViewDataAdapter: VideoListAdapter


    fun updateVideoList() {
        mRecycleViewDataAdapter.setData(LocalVideoManager.getLocalLiveVideoDir())
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        ARouter.getInstance().inject(this)

    }

    override fun initialize() {
        super.initialize()
        // initView must come before initData: updateVideoList reads the lateinit adapter, which
        // throws if it has not been assigned yet.
        initView()
        initData()
    }

    private fun initData() {
        updateVideoList()

    }


    private fun initView() {
        findViewById<TitleView>(com.dalvator.wuyiteacher.R.id.title_view).setOnBackClickListener {
            finish()
        }
        // Pull-to-refresh and load-more are switched off, and the listener below does nothing.
        refreshView.setPullRefreshEnable(false)
        refreshView.setPullLoadEnable(false)
        refreshView.setloadMoreData(false)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {

            }

            override fun onLoadMore(isSlience: Boolean) {

            }
        })
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        // The adapter starts with an empty list; the real entries arrive in initData.
        mRecycleViewDataAdapter = VideoListAdapter(
            Collections.emptyList(),
            applicationContext
        )
        val headerView = mRecycleViewDataAdapter.setHeaderView(
            R.layout.head_of_tools_video_list,
            recyclerView
        )
        headerView.findViewById<View>(R.id.importBtn).setNoDoubleClickCallback {
            ResourceSelectFactory.createSystemVideoSingleSelect(this)
                .onResult {
                    // Only the first picked item is used, and only if its path exists on disk; an
                    // empty result or a missing file shows a toast instead.
                    if (it.isNotEmpty() && FileUtils.isExist(it[0].path)) {
                        Navigator.showVideoEdit2Activity(this, it[0].path, true)
                    } else {
                        toast("视频不存在，请重新选择")
                    }
                }.start()
        }

        mRecycleViewDataAdapter.setOnItemClickListener(this::handleItemViewClick)
        recyclerView.adapter = mRecycleViewDataAdapter

    }

    private fun handleItemViewClick(model: Any) {
        if (model is File && model.exists()) {
            // Passes the clicked file's containing directory, not the file itself; models that are
            // not Files, or files that no longer exist, are ignored.
            Navigator.showVideoEdit2Activity(this, model.parentFile.absolutePath, false)
        }

    }


    override fun layoutId(): Int {
        return R.layout.activity_tools_video_list
    }
}
