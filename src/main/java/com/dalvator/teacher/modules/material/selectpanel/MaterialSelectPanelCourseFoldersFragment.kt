/*
 * Shows a paged list of course material folders inside the material select panel and lets the user
 * open one. initialize registers the view model observers, builds the views and adapter, then
 * requests page 1. Successes and failures come back through the observed streams and are routed by
 * mCurrentPage, the count of pages loaded so far. Navigation, completion and the selected-list
 * view are handed to the shared MaterialSelectPanelManager; its getter may return null, and every
 * call on it is skipped in that case.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.modules.material.bean.CourseMaterialFolderBean
import com.dalvator.teacher.modules.material.coursefolder.CourseMaterialFolderAdapter
import kotlinx.android.synthetic.main.fragment_material_select_panel_single_list.*
import org.koin.android.viewmodel.ext.android.getViewModel

class MaterialSelectPanelCourseFoldersFragment : BaseDialogFragment() {

    private val mViewModel by lazy {
        getViewModel<MaterialViewModel>()
    }

    /**
     * Set only when this fragment's complete button started the finish. The manager's finish event
     * is then posted to the main looper, delayed by FINISH_DELAY when that is positive; a finish
     * started elsewhere runs at once.
     */
    private var mIsSelfFinish: Boolean = false;

    private var mIsFromEditCoursePage = false

    private lateinit var mRecycleViewAdapter: CourseMaterialFolderAdapter

    /**
     * Pages loaded since the last refresh. 0 means a refresh is pending, and each request asks for
     * page mCurrentPage + 1.
     */
    private var mCurrentPage: Int = 0

    override fun layoutId() = R.layout.fragment_material_select_panel_single_list

    override fun initialize(rootView: View) {
        super.initialize(rootView)

        // Missing arguments give false. The flag is only passed on when a folder's detail is
        // opened.
        mIsFromEditCoursePage = arguments?.getBoolean(KEY_IS_FROM_EDIT_COURSE_PAGE) ?: false

        initViewModel()
        // initView must run before initData, because it creates mRecycleViewAdapter, which the
        // success handler uses.
        initView()
        initData()
    }

    private fun initViewModel() {
        mViewModel.run {
            observe(failure, ::handleFailure)
            observe(requestCourseFoldersSuccess, ::handleReqCourseFoldersSucc)
        }


        MaterialSelectPanelManager.getMaterialSelectPanelManager()?.run {
            //对外提供的完成操作
            observe(finish){
                if (mIsSelfFinish) {
                    val onFinish = Runnable {
                        finish()
                    }
                    if (MaterialSelectPanelManager.FINISH_DELAY > 0) {
                        Handler(Looper.getMainLooper()).postDelayed(
                            onFinish, MaterialSelectPanelManager.FINISH_DELAY
                        )
                    } else {
                        Handler(Looper.getMainLooper()).post(onFinish)
                    }
                } else {
                    finish()
                }
            }
        }
    }

    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        // With no page loaded, the failure belongs to a refresh, so the refresh is stopped and
        // load-more is turned off. Otherwise only the load-more spinner stops, and mCurrentPage is
        // unchanged, so the same page is requested again.
        if (mCurrentPage == 0) {
            refreshView.stopRefresh()
            refreshView.setloadMoreData(false)
        } else {
            refreshView.stopLoadMore()
        }
        handleRequestFailure(failure)
    }

    private fun handleReqCourseFoldersSucc(courseFolders: List<CourseMaterialFolderBean>?) {
        // Incremented before branching. The first success after initData gives 1 and replaces the
        // list; later successes append.
        mCurrentPage++

        if (mCurrentPage == 1) {
            refreshView.stopRefresh()
            mRecycleViewAdapter.setData(courseFolders)
            // A null page or one with fewer than 20 items is treated as the last page. For
            // example, 20 items on page 1 keep load-more on, while 7 turn it off.
            if (courseFolders == null || courseFolders.size < 20)
                refreshView.setloadMoreData(false)
        } else {
            mRecycleViewAdapter.addAllData(courseFolders)
            // Later pages use the same rule: a full page of 20 or more only stops the spinner, so
            // more can load.
            if (courseFolders != null && courseFolders.size >= 20)
                refreshView.stopLoadMore()
            else
                refreshView.setloadMoreData(false)
        }
    }

    private fun initData() {
        refreshView.setloadMoreData(true);

        // Resetting to 0 makes the request ask for page 1, and the next success replaces the
        // adapter's data.
        mCurrentPage = 0
        mViewModel.requestCourseFolders(mCurrentPage + 1)
    }

    private fun loadMore() {
        mViewModel.requestCourseFolders(mCurrentPage + 1)
    }

    private fun initView() {
        titleView.setOnBackClickListener {
            MaterialSelectPanelManager.getMaterialSelectPanelManager()?.showAddMain();
        }
        titleView.setTitle("课程文件夹")

        completeBtn.setNoDoubleClickCallback{
            // Marked before compelte so that the finish observer takes the posted path.
            mIsSelfFinish = true;
            MaterialSelectPanelManager.getMaterialSelectPanelManager()?.compelte();
        }

        selectedListBtn.setNoDoubleClickCallback {
            MaterialSelectPanelManager.getMaterialSelectPanelManager()?.showAlreadySelectedList(this)
        }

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

        //配置RecyclerView
        recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())

            // The adapter starts empty; rows arrive through setData and addAllData.
            val datas: MutableList<CourseMaterialFolderBean> = ArrayList()

            mRecycleViewAdapter = CourseMaterialFolderAdapter(datas, requireContext()).apply {
                setOnItemClickListener { bean ->
                    handleOnItemClick(bean)
                }
            }
            adapter = mRecycleViewAdapter
        }
    }

    private fun handleOnItemClick(bean: Any?) {
        if (bean is CourseMaterialFolderBean) {
            bean.courseScheduleId?.apply {
                // A folder with a null or empty schedule id is not opened, so below only the
                // courseContent fallback can apply.
                if (length == 0) return

                if (length > 0) {
                    var materialSelectPanelManager = MaterialSelectPanelManager.getMaterialSelectPanelManager()
                    if (materialSelectPanelManager != null) {
                        materialSelectPanelManager.showCourseFolderDetailFragment(bean.courseScheduleId?:"",
                            bean.courseContent?:"暂无名称",
                            mIsFromEditCoursePage)
                    }
                }
            }
        }
    }

    fun finish(){

    }


    companion object {
        const val KEY_IS_FROM_EDIT_COURSE_PAGE = "is_from_edit_course_page"

        /**
         * Stores the entry-point flag in the fragment's arguments, where initialize reads it back.
         */
        fun newInstance(isFromEditCoursePage: Boolean = false): MaterialSelectPanelCourseFoldersFragment {
            val bundle = Bundle().apply {
                putBoolean(KEY_IS_FROM_EDIT_COURSE_PAGE, isFromEditCoursePage)
            }
            return MaterialSelectPanelCourseFoldersFragment().apply {
                arguments = bundle
            }
        }
    }

}
