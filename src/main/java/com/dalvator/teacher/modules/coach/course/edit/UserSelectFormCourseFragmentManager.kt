/*
 * Shows a dialog listing past courses page by page, lets the user pick one, and passes the chosen
 * course to a callback. initialize registers the view-model observers, builds the refresh view and
 * adapter, then requests the first page. Each successful response advances mCurrentPage and either
 * replaces or appends the adapter's data. Pull-to-refresh starts over from page 1, and load-more
 * asks for the page after mCurrentPage.
 */
package com.dalvator.teacher.modules.coach.course.edit

import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragmentDialog
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.coach.bean.CourseBean
import com.dalvator.teacher.modules.coach.bean.CourseListBean
import com.dalvator.teacher.modules.coach.course.MoreCourseViewModel

import kotlinx.android.synthetic.main.panel_user_select_from_course.*

import org.koin.android.viewmodel.ext.android.viewModel

class UserSelectFormCourseFragmentManager : BaseFragmentDialog() {

    /**
     * Supplied by Koin; its failure and requestCourseListSuccess streams drive every list update
     * here.
     */
    private val mViewModel : MoreCourseViewModel by viewModel()
    private lateinit var mRecyclerViewAdapter: CourseAddStudentFromCourseListAdapter

    /**
     * Defaults to the selected organisation; newInstance replaces it before the dialog is shown.
     */
    private var mOrgId: String= LoginManager.getSelectOrgId()
    private var mCompleteListener:((CourseBean)->Unit)?=null
    /**
     * Counts pages already loaded, with 0 meaning none, so every request asks for mCurrentPage +
     * 1.
     */
    private var mCurrentPage = 0

    companion object {
        fun newInstance(orgId: String) :UserSelectFormCourseFragmentManager{
            val fragment = UserSelectFormCourseFragmentManager()
            fragment.mOrgId =orgId;
            return fragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.panel_user_select_from_course
    }

    /**
     * The dialog fills the content height less 30dp.
     */
    override fun contentHeight(): Int =
        DisplayUtils.getContentHeightOutStatusAndStatus(requireContext()) - DisplayUtils.dp2px(
            requireContext(), 30F
        )

    override fun initialize(view: View) {
        super.initialize(view)
        // Observers are registered and the views built before initData fires the first request,
        // because the response handler uses refreshView and the lateinit adapter.
        initViewModel()
        initView(view)
        initData()
    }

    private fun initData() {
        refreshView.setloadMoreData(true)
        // Resetting to 0 lets the success handler's increment reach 1, so the response replaces
        // the list instead of appending to it.
        mCurrentPage = 0
        mViewModel.requestPastCourseListByPage(mCurrentPage + 1, orgID = mOrgId)
    }

    fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestCourseListSuccess, ::handleRequestDataSuccess)
    }

    private fun handleRequestDataSuccess(courseListBean: CourseListBean?) {
        // The counter is incremented before the check, so 1 marks a response to a refresh. For
        // example, a refresh goes 0→1 and replaces the data, and a load-more then requests page 2
        // and goes 1→2 and appends.
        this.mCurrentPage++
        // fewer than 20 items means the last page has been reached
        if (mCurrentPage == 1) {
            refreshView.stopRefresh()
            if ((courseListBean?.coursesList?.size ?: 0) < 20){
                refreshView.setloadMoreData(false)
            }
            mRecyclerViewAdapter.setData(courseListBean?.coursesList)
        }else{
            if ((courseListBean?.coursesList?.size ?: 0) < 20){
                refreshView.setloadMoreData(false)
            }else{
                // The load-more indicator is stopped only for a full page; a short page turns
                // load-more off instead.
                refreshView.stopLoadMore()
            }
            mRecyclerViewAdapter.addAllData(courseListBean?.coursesList)
        }
    }

    /**
     * Both indicators are stopped because the code does not track which request failed.
     * mCurrentPage stays unchanged, so the next load-more retries the same page.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)
        refreshView.stopRefresh()
        refreshView.stopLoadMore()
        handleRequestFailure(failure)
    }

    private fun initView(view: View) {
        cancelTV.setNoDoubleClickCallback {
            dismiss()
        }
        completeTV.setNoDoubleClickCallback {
            // If nothing is selected or the selection is not a CourseBean, the listener is
            // skipped, but the dialog still dismisses.
            mRecyclerViewAdapter.getSelectBean()?.let {
                if(it is CourseBean){
                    mCompleteListener?.invoke(it)
                }
            }
            dismiss()
        }

        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setloadMoreData(true)
        refreshView.setXRefreshViewListener(object :MyRefreshView.SimpleXRefreshListener(){
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
            }
        })
        view.findViewById<RecyclerView>(com.dalvator.wuyiteacher.R.id.recycleView).apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // The adapter starts empty and is filled by handleRequestDataSuccess.
            mRecyclerViewAdapter = CourseAddStudentFromCourseListAdapter(emptyList(),requireContext())
            adapter = mRecyclerViewAdapter
        }
    }

    private fun loadMore() {
        mViewModel.requestPastCourseListByPage(mCurrentPage + 1, orgID = mOrgId)
    }

    fun show(activity: FragmentActivity){
        show(activity.supportFragmentManager,"USFCFM")
    }

    /**
     * Returns this so the call can be chained after newInstance and before show.
     */
    fun setOnCompleteListener(listener: (CourseBean) -> Unit):UserSelectFormCourseFragmentManager {
        this.mCompleteListener = listener
        return  this
    }



}
