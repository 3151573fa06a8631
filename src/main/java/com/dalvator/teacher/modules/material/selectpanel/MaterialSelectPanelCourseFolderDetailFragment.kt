/*
 * Shows the materials inside one course schedule folder as a selectable list in a dialog. It reads
 * the folder id and title from its arguments and asks MaterialViewModel for the folder contents.
 * Selection state lives in the shared MaterialSelectPanelManager: taps on item child views go to
 * updateSelection, and the manager's singleSelectChange and finish streams drive list redraws and
 * closing. Arguments must be read and the manager found before views and requests are set up, so
 * initialize runs beforeOnCreate first and stops when no manager exists. Loaded items get their
 * select flags from the manager before they reach the adapter.
 */
package com.dalvator.teacher.modules.material.selectpanel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.view.DialogTitleView
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.bean.MaterialBriefBean
import com.dalvator.teacher.core.base.BaseDialogFragment
import com.dalvator.teacher.modules.material.MaterialCommonListAdapter
import com.dalvator.teacher.modules.material.MaterialViewModel
import com.dalvator.teacher.platform.navigation.Navigator
import org.koin.android.viewmodel.ext.android.viewModel

class MaterialSelectPanelCourseFolderDetailFragment : BaseDialogFragment() {
    companion object {

        const val COURSE_SCHEDULE_ID = "course_schedule_id"
        const val COURSE_SCHEDULE_TITLE = "course_schedule_title"
        const val KEY_IS_FROM_EDIT_COURSE_PAGE = "is_from_edit_course_page"

        /**
         * Packs the three values under the companion keys, which beforeOnCreate reads back with
         * the same keys.
         */
        fun newInstance(
                courseScheduleId: String,
                courseScheduleTitle: String,
                isFromEditCoursePage: Boolean
        ): MaterialSelectPanelCourseFolderDetailFragment {
            val bundle = Bundle()
            bundle.putString(COURSE_SCHEDULE_ID, courseScheduleId)
            bundle.putString(COURSE_SCHEDULE_TITLE, courseScheduleTitle)
            bundle.putBoolean(KEY_IS_FROM_EDIT_COURSE_PAGE, isFromEditCoursePage)
            val fragment = MaterialSelectPanelCourseFolderDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_material_select_panel_single_list
    }

     private val mViewModel by viewModel<MaterialViewModel>()

     /**
      * Becomes true only when this panel's own complete button or title right button starts
      * completion. The finish observer then posts its close instead of running it at once.
      */
     private var mIsSelfFinish = false
     var mIsFromEditCoursePage: Boolean = false

    private lateinit var mSelectManager: MaterialSelectPanelManager

    lateinit var mCourseScheduleId: String
    lateinit var mCourseScheduleTitle: String

    private lateinit var mRecycleViewAdapter: MaterialCommonListAdapter

    /**
     * Order matters here. beforeOnCreate assigns mSelectManager and registers the observers, and
     * initView and initData both read mSelectManager, so both are skipped when no manager was
     * found.
     */
    override fun initialize(rootView: View) {
        super.initialize(rootView)

        beforeOnCreate()
        if (!::mSelectManager.isInitialized) return
        initView()
        initData()
    }

    fun beforeOnCreate() {
        // Missing arguments fall back to an empty id and title and to false, so these fields are
        // always assigned before use.
        mCourseScheduleId = arguments?.getString(COURSE_SCHEDULE_ID) ?: ""
        mCourseScheduleTitle = arguments?.getString(COURSE_SCHEDULE_TITLE) ?: ""
        mIsFromEditCoursePage = arguments?.getBoolean(KEY_IS_FROM_EDIT_COURSE_PAGE) ?: false

        // Without a manager, mSelectManager stays unassigned and no observers are registered;
        // initialize checks exactly that state.
        if (MaterialSelectPanelManager.getMaterialSelectPanelManager() == null) {
            finish()
            return
        }
        mSelectManager = MaterialSelectPanelManager.getMaterialSelectPanelManager()!!

        initViewModel()
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.requestCourseFolderDetailSuccess, ::handleReqCourseFolderDetailSucc)

        // Any non-null change redraws every row, and a null value is ignored. mRecycleViewAdapter
        // is assigned in initView, so it has to be set before a change reaches this block.
        observe(mSelectManager.singleSelectChange){
            if (it != null) {
                mRecycleViewAdapter.notifyDataSetChanged()
            }
        }
        // A self-started close runs finish through a main-looper post. The post waits FINISH_DELAY
        // milliseconds when that is positive (for example, 300 gives a 300 ms wait) and otherwise
        // runs on the next loop pass. A close started elsewhere finishes at once.
        observe(mSelectManager.finish){
            if (mIsSelfFinish) {
                val runnable: Runnable = Runnable {
                    finish()
                }
                if (MaterialSelectPanelManager.FINISH_DELAY > 0) {
                    Handler(Looper.getMainLooper()).postDelayed(runnable, MaterialSelectPanelManager.FINISH_DELAY)
                } else {
                    Handler(Looper.getMainLooper()).post(runnable)
                }
            } else {
                finish()
            }
        }
    }

    /**
     * Ends both the refresh and load-more indicators so the list does not keep spinning, then
     * hands the failure on to handleRequestFailure.
     */
    override fun handleFailure(failure: Failure?) {
        super.handleFailure(failure)

        view!!.findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
        view!!.findViewById<MyRefreshView>(R.id.refreshView).stopLoadMore()
        handleRequestFailure(failure)
    }

    /**
     * Each reply replaces the whole list rather than appending to it, and passes false to
     * setloadMoreData.
     */
    private fun handleReqCourseFolderDetailSucc(data: List<Any>?) {
        view!!.findViewById<MyRefreshView>(R.id.refreshView).stopRefresh()
        view!!.findViewById<MyRefreshView>(R.id.refreshView).setloadMoreData(false)

        // Only MaterialBriefBean items get flags: isCanLocalSelect comes from isCanSelect and
        // isLocalSelect from isAlreadySelect. Other items pass through unchanged, and null data
        // skips the loop and goes straight to setData.
        data?.forEach {
            if (it is MaterialBriefBean) {
                it.isCanLocalSelect = mSelectManager.isCanSelect(it)
                it.isLocalSelect = mSelectManager.isAlreadySelect(it)
            }
        }
        mRecycleViewAdapter.setData(data)

    }

    /**
     * Serves both the first load and pull-to-refresh, requesting the folder by mCourseScheduleId
     * each time. The result arrives through requestCourseFolderDetailSuccess.
     */
    private fun initData() {
        mViewModel.requestCourseMaterialDirDetail(mCourseScheduleId)
    }

    private fun initView() {

        // Back returns to the folder list through the manager, passing on the edit-page flag read
        // from the arguments.
        view!!.findViewById<DialogTitleView>(R.id.titleView).setOnBackClickListener {
            mSelectManager.showSelectPanelCourseFolders(mIsFromEditCoursePage)
        }

        view!!.findViewById<DialogTitleView>(R.id.titleView).setTitle(mCourseScheduleTitle)
        // Sets the self-started flag before calling compelte, so the flag is already set when the
        // manager emits finish.
        view!!.findViewById<DialogTitleView>(R.id.titleView).setOnRightBtnClickListener {
            mIsSelfFinish = true
            mSelectManager.compelte()
        }
        view!!.findViewById<MyRefreshView>(R.id.refreshView).setPullRefreshEnable(true)
        view!!.findViewById<MyRefreshView>(R.id.refreshView).setPullLoadEnable(true)

        view!!.findViewById<MyRefreshView>(R.id.refreshView)
            .setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
                override fun onRefresh() {
                    initData()
                }

                override fun onLoadMore(isSlience: Boolean) {

                }

            })

        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())

        // Starts with an empty list, and rows appear only once the folder request succeeds.
        mRecycleViewAdapter = MaterialCommonListAdapter(
                ArrayList<Any>(0),
                requireContext(),
                false,
                true
        )
        mRecycleViewAdapter.setOnItemClickListener(::handleOnItemClick)
        mRecycleViewAdapter.setOnItemChildClickListener(::handleItemChildViewClick)

        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = mRecycleViewAdapter

        // Works like the title right button, but looks the manager up again and does nothing if it
        // is gone.
        view!!.findViewById<TextView>(R.id.completeBtn)
            .setNoDoubleClickCallback {
                mIsSelfFinish = true
                MaterialSelectPanelManager.getMaterialSelectPanelManager()?.compelte()
            }

        // Opens the manager's list of already selected materials, passing this fragment to it.
        view!!.findViewById<TextView>(R.id.selectedListBtn)
            .setNoDoubleClickCallback {
                MaterialSelectPanelManager.getMaterialSelectPanelManager()
                    ?.showAlreadySelectedList(this)
            }
    }

    private fun handleItemChildViewClick(view: View, data: Any) {
        if (data is MaterialBriefBean) {
            mSelectManager.updateSelection(data)
        }
    }

    /**
     * Opens a detail screen chosen by isSeries, passing the material id, or an empty string when
     * the id is null.
     */
    private fun handleOnItemClick(data: Any) {
        if (data is MaterialBriefBean) {
            if (data.isSeries()) {
                Navigator.showMaterialSelectSerialDetailActivity(
                    requireActivity(),
                    data.materialId ?: ""
                )
            } else {
                Navigator.showMaterialSelectSingleDetailActivity(
                    requireActivity(),
                    data.materialId ?: ""
                )
            }
        }
    }

    fun finish() {}

}
