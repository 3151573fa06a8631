/*
 * Lists the applicants of one course schedule in a pull-to-refresh list and lets the user process
 * them one at a time or by group. The schedule id comes from the intent, and the view model
 * observers are registered in beforeOnCreate, apart from the list request that initData sends.
 * Each processing result reloads the whole list and broadcasts the schedule id through
 * ObservableManager. Failures stop the refresh indicator and then pass to the shared failure
 * handling.
 */
package com.dalvator.teacher.modules.coach.course.edit

import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.platform.observe.ObservableManager
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseActivity
import com.dalvator.teacher.modules.coach.bean.CourseApplicantBean
import com.dalvator.teacher.modules.coach.bean.CourseApplicantListTitleBean
import com.dalvator.teacher.modules.coach.course.detail.CourseDetailViewModel
import kotlinx.android.synthetic.main.activity_course_apply_for_inter.*
import org.koin.android.viewmodel.ext.android.viewModel

class CourseApplyFotInterActivity : BaseActivity() {
    /**
     * Read from the COURSE_SCHEDULE_ID extra in beforeOnCreate, and every view model request here
     * is keyed by it.
     */
    private lateinit var mScheculeId: String
    private val mViewModel: CourseDetailViewModel by viewModel()
    private lateinit var mRecycleViewAdapter: CourseApplyForInterAdapter

    companion object {
        const val COURSE_SCHEDULE_ID = "courseScheduleId"
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
        mScheculeId = intent.getStringExtra(COURSE_SCHEDULE_ID)
        initViewModel()
    }

    override fun initialize() {
        initView()
        initData()

    }

    private fun initData() {
        // The load-more flag is set true when a request starts, and both handleReqUserSuc and
        // handleFailure reset it to false.
        refreshView.setloadMoreData(true)
        mViewModel.reuqestCourseScheduleApplicants(mScheculeId)
    }

    private fun initView() {
        titleView.setOnBackClickListener { this@CourseApplyFotInterActivity.finish() }
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            // A pull-to-refresh repeats the full first request, so the list is always reloaded
            // from scratch.
            override fun onRefresh() {
                initData()
            }

            override fun onLoadMore(isSlience: Boolean) {

            }

        })

        recyclerView.layoutManager =
            LinearLayoutManager(applicationContext)
        // The adapter starts with an empty list, and handleReqUserSuc replaces its content with
        // each response.
        mRecycleViewAdapter = CourseApplyForInterAdapter(
            ArrayList(),
            applicationContext
        )
        mRecycleViewAdapter.setEmptyMarkRes(R.drawable.ic_empty_like_material, "无申请的学生")

        // The clicked view's tag selects the action: 0 handles all applicants of a group,
        // 1 and 2 handle a single applicant.
        mRecycleViewAdapter.setOnItemChildClickListener { view, any ->
            when (view.tag) {
                0 -> {
                    if (any is CourseApplicantListTitleBean) {
                        // The header's type becomes the applicant type, with "0" as the user id
                        // and true as the last flag. For example, a header of type 1 sends
                        // (mScheculeId, 1, "0", true). Any other header type sends nothing.
                        when (any.type) {
                            0 -> {
                                mViewModel.requestProcessApplicantsForJoinCourseSchedule(
                                    mScheculeId,
                                    0,
                                    "0",
                                    true
                                )
                            }
                            1 -> {
                                mViewModel.requestProcessApplicantsForJoinCourseSchedule(
                                    mScheculeId,
                                    1,
                                    "0",
                                    true
                                )
                            }
                        }
                    }
                }
                1 -> {
                    if (any is CourseApplicantBean) {
                        // A row whose applicantType is null is ignored. Tags 1 and 2 send the same
                        // call for the row's userId and differ only in the last flag, false here
                        // and true under tag 2.
                        if (any.applicantType != null)
                            mViewModel.requestProcessApplicantsForJoinCourseSchedule(
                                mScheculeId,
                                any.applicantType!!,
                                any.userId,
                                false
                            )
                    }
                }
                2 -> {
                    if (any is CourseApplicantBean) {
                        // Same call as tag 1, but the last flag is true.
                        if (any.applicantType != null)
                            mViewModel.requestProcessApplicantsForJoinCourseSchedule(
                                mScheculeId,
                                any.applicantType!!,
                                any.userId,
                                true
                            )
                    }
                }
            }

        }
        recyclerView.adapter = mRecycleViewAdapter

    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(
            mViewModel.reuqestCourseScheduleApplicantsSuccess,
            ::handleReqUserSuc
        )
        observe(
            mViewModel.requestProAppForJoinCourseScheduleSuccess,
            ::handleProcessUserSuc
        )
    }

    private fun handleProcessUserSuc(isSucess: Boolean?) {
        // A null value is dropped, so it triggers neither a reload nor a broadcast.
        if (isSucess == null) return
        initData()
        // Listeners registered under this key receive the schedule id and can react to the
        // processed applicants.
        ObservableManager.get().notify("KEY_HANDLE_APPLICANT_AFTER", mScheculeId)
    }

    override fun handleFailure(failure: Failure) {
        super.handleFailure(failure)
        // The indicator is stopped here as well, so a failed refresh does not leave it spinning.
        refreshView.stopRefresh()
        refreshView.setloadMoreData(false)

        handleRequestFailure(failure)
    }

    /**
     * The list holds Any because it mixes CourseApplicantListTitleBean headers with
     * CourseApplicantBean rows, which is what the click handler checks for.
     */
    private fun handleReqUserSuc(userList: List<Any>) {
        refreshView.stopRefresh()
        mRecycleViewAdapter.setData(userList)
        refreshView.setloadMoreData(false)
    }

    override fun layoutId() = R.layout.activity_course_apply_for_inter
}
