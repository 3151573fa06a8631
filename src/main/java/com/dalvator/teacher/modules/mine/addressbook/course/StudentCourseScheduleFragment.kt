/*
 * Shows one student's course schedule, either ended or not yet ended, as a paged list inside a
 * pull-to-refresh view. newInstance packs the student id, the flag and the display fields into
 * arguments, and initialize reads them back. It then subscribes to three view-model streams,
 * builds the list and fetches the first page. Each successful page stores the courseTime of its
 * last item in lastTime, which loadMore sends as the cursor for the next page; a page with fewer
 * than 20 items turns off further loading. Tapping an item opens the student evaluation screen
 * with the stored display fields.
 */
package com.dalvator.teacher.modules.mine.addressbook.course

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.observe
import com.dalvator.common.view.MyRefreshView
import com.dalvator.teacher.R
import com.dalvator.teacher.core.base.BaseFragment
import com.dalvator.teacher.data.LoginManager
import com.dalvator.teacher.modules.mine.addressbook.detail.CourseSchedule
import com.dalvator.teacher.modules.mine.addressbook.detail.CourseScheduleEntity
import com.dalvator.teacher.platform.navigation.Navigator
import com.dalvator.common.utils.TimeUtils
import com.dalvator.teacher.view.EmptyStatusView

import kotlinx.android.synthetic.main.fragment_course_schedule.*

import org.koin.android.viewmodel.ext.android.viewModel

class StudentCourseScheduleFragment : BaseFragment() {
    val mViewModel by viewModel<StudentCourseScheduleViewModel>()
    private lateinit var mRecyclerViewAdapter: CourseListAdapter

    private var studentId: String? = null
    /**
     * Nullable because arguments?.getBoolean yields null when there are no arguments; every check
     * compares with == true, so null is treated as not ended.
     */
    private var isFinishCourseList: Boolean? = false
    /**
     * Paging cursor: the courseTime of the last item received; it stays null until a non-empty
     * first page arrives, and loadMore does nothing while it is null.
     */
    private var lastTime: String? = null
    private var schoolName: String? = null
    private var gradeName: String? = null
    private var imageUrl: String? = null
    private var userName: String? = null

    companion object {
        /**
         * [isFinishCourseList]列表是否是已结束课程
         */
        fun newInstance(studentId: String?,
                        isFinishCourseList: Boolean,
                        userName:String? = null,
                        schoolName:String? = null,
                        gradeName:String? = null,
                        imageUrl:String? = null): StudentCourseScheduleFragment {
            // These keys must match those read in initialize; note the student id is stored under
            // "userId" and the flag under "isFinishCourse".
            val bundle = Bundle().apply {
                putString("userId", studentId)
                putBoolean("isFinishCourse", isFinishCourseList)
                putString("schoolName",schoolName)
                putString("userName",userName)
                putString("gradeName",gradeName)
                putString("imageUrl",imageUrl)
            }
            return StudentCourseScheduleFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun layoutId() = R.layout.fragment_course_schedule

    /**
     * Arguments are read first because initView passes the flag to the adapter, and observers are
     * attached before refreshData so the first response is handled.
     */
    override fun initialize(rootView: View) {
        studentId = arguments?.getString("userId")
        isFinishCourseList = arguments?.getBoolean("isFinishCourse")
        schoolName = arguments?.getString("schoolName")
        gradeName = arguments?.getString("gradeName")
        imageUrl = arguments?.getString("imageUrl")
        userName = arguments?.getString("userName")

        initViewModel()
        initView()
        refreshData()
    }

    private fun initViewModel() {
        observe(mViewModel.failure, ::handleFailure)
        observe(mViewModel.mCourseScheduleSuccess, ::handleCourseScheduleSuccess)
        observe(mViewModel.mMoreCourseScheduleSuccess, ::handleMoreCourseScheduleSuccess)
    }

    /**
     * When studentId is null no request is made and only load-more is re-enabled.
     */
    fun refreshData() {
        studentId?.let { studentId ->
            if (isFinishCourseList == true) {
                mViewModel.getStudentCourseSchedule(
                        LoginManager.getSelectOrgId(),
                        studentId,
                        TimeUtils.getCurrentTime(),
                        "20",
                        "0",
                        20.toString()
                )
            } else {
                mViewModel.getStudentCourseSchedule(
                        LoginManager.getSelectOrgId(),
                        studentId,
                        "1970-01-01 08:00:00",
                        "3",
                        "1",
                        20.toString()
                )
            }
        }
        // Re-enables load-more that a short earlier page may have turned off.
        refreshView.setloadMoreData(true)
    }

    private fun initView() {
        refreshView.setPullRefreshEnable(true)
        refreshView.setPullLoadEnable(true)
        refreshView.setloadMoreData(true)
        refreshView.setXRefreshViewListener(object : MyRefreshView.SimpleXRefreshListener() {
            override fun onRefresh() {
                refreshData()
            }

            override fun onLoadMore(isSlience: Boolean) {
                loadMore()
            }
        })

        addressBookRecyclerView.setLayoutManager(LinearLayoutManager(context))
        mRecyclerViewAdapter = CourseListAdapter(
                emptyList(),
                mActivity,
                isFinishCourseList == true
        )
        // Only CourseSchedule payloads open the evaluation screen; other child clicks are ignored.
        mRecyclerViewAdapter.setOnItemChildClickListener { item, any ->
            if(any is CourseSchedule){
                Navigator.showEvaluationOfStudentActivity(mActivity,userName,studentId,schoolName,gradeName,imageUrl,any)

            }

        }
        addressBookRecyclerView.setAdapter(mRecyclerViewAdapter)
    }

    private fun loadMore() {
        // Same arguments as refreshData for the same flag, except that the start time is replaced
        // by lastTime.
        lastTime?.let {
            if (isFinishCourseList == true) {
                mViewModel.getMoreStudentCourseSchedule(
                        LoginManager.getSelectOrgId(),
                        studentId!!,
                        it,
                        "20",
                        "0",
                        20.toString()
                )
            } else {
                mViewModel.getMoreStudentCourseSchedule(
                        LoginManager.getSelectOrgId(),
                        studentId!!,
                        it,
                        "3",
                        "1",
                        20.toString()
                )
            }
        }

    }

    override fun handleFailure(failure: Failure?) {
        handleRequestFailure(failure)
    }

    /**
     * Handles the first page by replacing the list contents.
     */
    private fun handleCourseScheduleSuccess(courseData: CourseScheduleEntity?) {
        refreshView.stopRefresh()
        // A null entity or an empty list shows the empty state and stops load-more, leaving the
        // adapter and lastTime as they were.
        if (courseData?.course_schedules.isNullOrEmpty()) {
            refreshView.setloadMoreData(false)
            emptyView.showEmpty(R.drawable.ic_empty_course, "暂无课程")
        } else {
            emptyView.hide()
            // For example, 12 items means no further page exists, so load-more is switched off;
            // exactly 20 only ends the load-more indicator so another page can be requested.
            if (courseData!!.course_schedules.size < 20) {
                refreshView.setloadMoreData(false)
            } else {
                refreshView.stopLoadMore()
            }
            mRecyclerViewAdapter.setData(courseData.course_schedules)
            lastTime = courseData.course_schedules.last().courseTime
        }
    }

    /**
     * Handles a further page by appending it; an empty result only switches load-more off, keeping
     * the list and lastTime unchanged.
     */
    private fun handleMoreCourseScheduleSuccess(courseData: CourseScheduleEntity?) {
        refreshView.stopRefresh()

        if (courseData?.course_schedules.isNullOrEmpty()) {
            refreshView.setloadMoreData(false)
        } else {
            if (courseData!!.course_schedules.size < 20) {
                refreshView.setloadMoreData(false)
            } else {
                refreshView.stopLoadMore()
            }
            mRecyclerViewAdapter.addAllData(courseData.course_schedules)
            // Advances the cursor so the next loadMore continues after this page.
            lastTime = courseData.course_schedules.last().courseTime

        }
    }

}
